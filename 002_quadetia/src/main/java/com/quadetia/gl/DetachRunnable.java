/*
 * Releases the view's draw context when posted as the view detaches from its window.
 */
package com.quadetia.gl;

final class DetachRunnable implements Runnable
{
  private GlView view;

  DetachRunnable(GlView view)
  {
    this.view = view;
  }

  @Override
  public final void run()
  {
    this.view.renderer.release();
  }
}
