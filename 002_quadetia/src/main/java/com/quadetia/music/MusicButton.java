/*
 * Lock-screen media button whose parsed name picks its action. Only one of the play and pause pair
 * accepts touches, depending on the shared playing flag; a press applies down states and shows the
 * pressed image, and release restores the normal image and invokes the matching engine callback.
 */
package com.quadetia.music;

import com.quadetia.button.BaseButton;
import com.quadetia.engine.Engine2;
import com.quadetia.icon.IconState;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public final class MusicButton extends BaseButton
{
	private static String TAG = "MusicButton";

	public String actionName;

	public MusicButton(Engine2 theWindow)
	{
		super(theWindow);
	}

	@Override
	public boolean parse(XmlPullParser parser, String endTag)
	{
		actionName = parser.getAttributeValue(null, "name");
		// Without a name the base parse is skipped and false tells the caller to discard the
		// button; later methods assume actionName is non-null.
		if(actionName == null)
			return false;
		
		super.parse(parser, endTag);
		return true;
	}

	@Override
	public boolean hitTest(float x, float y) {
		// Play ignores touches while playing and pause while stopped, so a tap reaches only the
		// visible button of the pair.
		if(actionName.equals("music_play") && engine.musicControl.playing)
			return false;
		
		if(actionName.equals("music_pause") && !engine.musicControl.playing)
			return false;
		
		return bounds.contains(x, y);
	}

	@Override
	public void onTouchDown(float x, float y) {
		ArrayList iconList = states;
		int size = iconList.size();
		for (int i = 0; i < size; i++) {
			IconState icon = (IconState)iconList.get(i);
			if (icon.state == null) {
				continue;
			}
			if(icon.state.equals("down")) {
				icon.apply();
			}
		}
		if(pressedImage!=null)
		{
			pressedImage.show();
			normalImage.hide(true);
		}
	}

	@Override
	public void onTouchUp(float x, float y) {
		normalImage.show();
		if(pressedImage!=null)
			pressedImage.hide(true);
		// Names other than the four actions restore the images but fire no callback.
		if(actionName.equals("music_play"))
		{
			engine.callback.musicPlay();
		}
		else if(actionName.equals("music_pause"))
		{
			engine.callback.musicPause();
		}
		else if(actionName.equals("music_next"))
		{
			engine.callback.musicNext();
		}
		else if(actionName.equals("music_prev"))
		{
			engine.callback.musicPrev();
		}
	}
	
	public void refreshState()
	{
		if(actionName.equals("music_play"))
		{
			if(engine.musicControl.playing)
			{
				normalImage.hide(true);
			}
			else
			{
				normalImage.show();
			}
		}
		else if(actionName.equals("music_pause"))
		{
			if(engine.musicControl.playing)
			{
				normalImage.show();
			}
			else
			{
				normalImage.hide(true);
			}
		}
	}
}
