/*
 * Container for the music widgets that parses its children from XML and keeps references to the
 * album cover, display text, singer text and the play and pause buttons, so the setters can update
 * them. Children are built only while the engine callback reports music support, and every button
 * that parses is added to the engine's button list for hit testing.
 */
package com.quadetia.music;

import com.quadetia.anim.AnimValue;
import com.quadetia.element.ElementGroup;
import com.quadetia.engine.Engine2;
import com.quadetia.interfaces.IEngineBitmap;

import org.xmlpull.v1.XmlPullParser;

public final class MusicControl extends ElementGroup
{
	private static String TAG = "MusicControl";
	
	private MusicImage albumCover;
	
	private MusicText displayText;
	
	private MusicText singerText;
	
	private MusicButton playButton;
	
	private MusicButton pauseButton;
	
	public boolean playing;
	
	public MusicControl(Engine2 theWindow)
	{	
		super(theWindow);
	}

	@Override
	public boolean parse(XmlPullParser parser, String endTag)
	{
		name = parser.getAttributeValue(null, "name");
		x = new AnimValue(engine, "x", parser.getAttributeValue(null, "x"), 0, null, true);
		y = new AnimValue(engine, "y", parser.getAttributeValue(null, "y"), 0, null, true);
		visibility = new AnimValue(engine, "visibility", parser.getAttributeValue(null, "visibility"), 1, null, false);
		try {
			// The loop consumes events until the end tag named endTag; each child's own parse
			// consumes input up to its own end tag.
			int type = parser.next();
			while (true) {
				switch (type) {
				case XmlPullParser.START_TAG:
					// Support is checked for each tag; when unsupported, tags are skipped and the
					// closing tag answers false.
					if(engine.callback.isMusicSupport())
					{
						MusicImage image;
						MusicText text;
						MusicButton button;
						if (parser.getName().equals("MusicImage")) {
							image = new MusicImage(engine);
							image.parse(parser, "MusicImage");
							image.setParent(this);
							if(image.getName()!=null && image.getName().equals("music_album_cover"))
								albumCover = image;
						} else if (parser.getName().equals("MusicText")) {
							text = new MusicText(engine);
							text.parse(parser, "MusicText");
							text.setParent(this);
							if(text.getName()!=null)
							{
								if(text.getName().equals("music_display"))
									displayText = text;
								else if(text.getName().equals("music_singer"))
									singerText = text;
							}
						} else if (parser.getName().equals("MusicButton")) {
							button = new MusicButton(engine);
							button.setParent(this);
							// Buttons whose parse fails for lack of a name are neither kept nor
							// registered.
							if(button.parse(parser, "MusicButton")) {
								if (button.actionName.equals("music_play"))
								{
									playButton = button;
								}
								else if (button.actionName.equals("music_pause"))
								{
									pauseButton = button;
								}
								engine.buttons.add(button);
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals(endTag)) {
						if(engine.callback.isMusicSupport())
						{
							// Animated values are bound only on a successful parse.
							x.bind(this);
							y.bind(this);
							visibility.bind(this);
							return true;
						}
						else
						{
							return false;
						}
					}
					break;
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public void setPlaying(boolean playing)
	{
		// refreshState reads engine.musicControl.playing, so the flag is set before the refresh;
		// the buttons show the new state only if that field refers to this control.
		this.playing = playing;
		if(playButton!=null)
			playButton.refreshState();
		if(pauseButton!=null)
			pauseButton.refreshState();
	}
	
	public void setAlbumCover(IEngineBitmap bitmap)
	{
		if(albumCover!=null)
			albumCover.setBitmap(bitmap);
	}
	
	public void setDisplayText(String text)
	{
		if(displayText!=null)
			displayText.setText(text);
	}
	
	public void setSingerText(String text)
	{
		if(singerText!=null)
			singerText.setText(text);
	}
}
