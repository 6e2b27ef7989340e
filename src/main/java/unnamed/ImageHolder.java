/*
 * Holds one image with its width and height cached as shorts. load fetches a palette for the id,
 * passes it to GameScreen.processPalette and builds the image with it. destroy resets the holder
 * to null and zero.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ImageHolder
{
	public Image image;
	public short width;
	public short height;

	public ImageHolder()
	{
		this.destroy();
	}

	public void destroy()
	{
		this.image = null;
		this.width = 0;
		this.height = 0;
	}

	/**
	 * Returns false, leaving the holder empty, when no image is built. Because destroy runs first,
	 * a failed load still drops the previous image.
	 */
	public boolean load(int id, Object extra)
	{
		this.destroy();
		byte[] bytes = ResourceManager.loadPalette(id);
		GameScreen.processPalette(bytes);
		this.image = ResourceManager.loadImage(id, bytes);
		if (this.image != null)
		{
			this.width = (short)this.image.getWidth();
			this.height = (short)this.image.getHeight();
			return true;
		}
		else
		{
			return false;
		}
	}
}
