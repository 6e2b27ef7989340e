package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Used to render from an image section.
*/
public class ClipRenderer {
  /**
   * Full-screen clip restored after every draw, so later painting is not confined to the last
   * section.
   */
  private int clipWidth;
  private int clipHeight;

  /**
   * Creates a new instance of the ClipRenderer class
   */
  public ClipRenderer(int clipWidth_, int clipHeight_) {
    clipWidth = clipWidth_;
    clipHeight = clipHeight_;
  }

  /**
   * Used to quickly draw a specified section of an image
   * 
   * @param g
   *          Graphics instance object
   * @param holder
   *          Image holder instance object
   * @param destX
   *          Target X position
   * @param destY
   *          Target Y position
   * @param sourceX
   *          Source X position
   * @param sourceY
   *          Source Y position
   * @param width
   *          Image width
   * @param height
   *          Image height
   * @param rotation
   *          The section is drawn only when this is 0
   * @param flip
   *          Not used
   */
  public void drawSection(Graphics g, ImageHolder holder, int destX, int destY, int sourceX,
      int sourceY, int width, int height, int rotation, int flip) {
    // Some bounds checks on the source section
    if (sourceX < 0) {
      sourceX = 0;
    }
    if (sourceY < 0) {
      sourceY = 0;
    }
    // Runs after sourceX is clamped, so the width is measured from the clamped start. Example:
    // image 100 wide, sourceX 90, width 20 gives width 10.
    if (sourceX + width > holder.image.getWidth()) {
      width = holder.image.getWidth() - sourceX;
    }
    if (sourceY + height > holder.image.getHeight()) {
      height = holder.image.getHeight() - sourceY;
    }

    if (rotation == 0) {
      // Clip to the target rectangle, then draw the whole image shifted by the source offset so
      // only the section shows. Example: sourceX 32 and destX 10 draw the image at x -22, putting
      // source pixel 32 at x 10.
      g.setClip(destX, destY, width, height);
      g.drawImage(holder.image, destX - sourceX, destY - sourceY, Graphics.LEFT + Graphics.TOP);
    }

    // Runs whatever the rotation, so the clip is always reset on return.
    g.setClip(0, 0, clipWidth, clipHeight);
  }


  public void drawImageRegion(Graphics g, Image img, int destX, int destY, int sourceX, int sourceY,
      int width, int height, int rotation, int flip) {
    // Some bounds checks on the source section
    if (sourceX < 0) {
      sourceX = 0;
    }
    if (sourceY < 0) {
      sourceY = 0;
    }
    if (sourceX + width > img.getWidth()) {
      width = img.getWidth() - sourceX;
    }
    if (sourceY + height > img.getHeight()) {
      height = img.getHeight() - sourceY;
    }

    // Both branches draw the same way, so rotation and flip do not change the output.
    if (rotation == 0) {
      g.setClip(destX, destY, width, height);
      g.drawImage(img, destX - sourceX, destY - sourceY, Graphics.LEFT + Graphics.TOP);
    } else {
      g.setClip(destX, destY, width, height);
      g.drawImage(img, destX - sourceX, destY - sourceY, Graphics.LEFT + Graphics.TOP);
    }

    g.setClip(0, 0, clipWidth, clipHeight);
  }

  public void drawTile(Graphics g, ImageHolder holder, int destX, int destY, int sourceX,
      int sourceY, int width, int height, int rotation, int flip) {
    drawSection(g, holder, destX, destY, sourceX, sourceY, width, height, rotation, flip);
  }

  public void drawRegion(Graphics g, Image img, int destX, int destY, int sourceX, int sourceY,
      int width, int height, int rotation, int flip) {
    drawImageRegion(g, img, destX, destY, sourceX, sourceY, width, height, rotation, flip);
  }
}
