/*
 * Keeps a private ARGB copy of a glyph's pixels so it can be drawn flipped and faded without
 * touching the source image. The buffer is read once at construction. drawPixels rewrites it in
 * place only when the requested transform or alpha differs from what it already holds, and then
 * draws it with drawRGB.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class GlyphCopy extends Glyph {
    private int[] pixels;
    private byte[] alphaMask;
    /**
     * Fade level as a byte: -1 is full opacity (255), and 0 means draw nothing.
     */
    private byte alphaLevel = -1;
    /**
     * Alpha already baked into pixels; 0 means the buffer has not been prepared since loading.
     */
    private byte appliedAlpha;
    /** Transform currently applied to the pixel buffer. */
    private byte currentTransform;

    GlyphCopy(Glyph base) {
        base.copyFieldsTo(this);
        loadPixels(base);
    }

    private GlyphCopy() { } 
    
    private void loadPixels(Glyph base) {
        ResourceManager.flush();        
        pixels = new int[width * height];
        GameScreen.getRGB(base.image, pixels, 0, width, base.srcX, base.srcY, width, height);
    }
        
    private void applyAlpha() {
        if ( alphaLevel == 0 )  return;
        
        if ( appliedAlpha == 0 ) {
            if ( ( alphaLevel & 0xff ) == 255 )  return;
            
            prepareTransparency();            
            appliedAlpha = -1;
        }
                
        if ( alphaMask != null ) {
            // The + binds before <<, so this is (level + 1) << 16, and a mask byte times it leaves
            // mask * (level + 1) / 256 in the top byte. For example, mask 255 at level 127 gives
            // 127.
            int alpha = ( alphaLevel & 0xff ) + 1 << 16;
            for ( int i = pixels.length - 1; i >= 0; --i )
                pixels[i] = ( ( alphaMask[i] & 0xff ) * alpha ) & 0xff000000 | ( pixels[i] & 0xffffff );
        } else {
            // Every visible pixel's alpha equals appliedAlpha, so XOR with the difference turns it
            // into alphaLevel; 0xFF ^ 0x7F gives 0x80.
            int xor = ( alphaLevel ^ appliedAlpha ) << 24;
            for ( int i = pixels.length - 1; i >= 0; --i )
                if ( pixels[i] != 0xff00ff ) pixels[i] ^= xor;
        }
        appliedAlpha = alphaLevel;
    }
    
    private void prepareTransparency() {
        boolean varying = false;
        for ( int i = pixels.length - 1; i >= 0; --i ) {
            int alpha = pixels[i] >>> 24;
            if ( alpha != 0 && alpha != 255 ) { 
                varying = true;
                break;
            }
        }
        
        if ( varying ) {
            alphaMask = new byte[pixels.length];
            
            for ( int i = pixels.length - 1; i >= 0; --i ) {
                alphaMask[i] = (byte) ( pixels[i] >>> 24 );
            }            
        } else {
            for ( int i = pixels.length - 1; i >= 0; --i ) {
                int pixel = pixels[i];
                if ( ( pixel & 0xff000000 ) != 0 )  pixels[i] = 0xff000000 | ( pixel & 0xffffff );
                else  pixels[i] = 0xff00ff;
            }
        }
    }    
    
    public void draw( Graphics g, int x, int y, int transform ) {
        if ( alphaLevel == 0 )  return;
        
        x += getOffsetX( transform );
        y += getOffsetY( transform );
        
        drawPixels( g, x, y, transform );
    }
            
    private void drawPixels( Graphics g, int x, int y, int transform ) {
        if ( currentTransform != transform ) {
            applyTransform( transform );
        }
        if ( alphaLevel != appliedAlpha ) applyAlpha();

        GameScreen.drawRGB(g, pixels, 0, width, x, y, width, height, true);
    }
    
    public void setAlpha( int alphaLevel ) {
        this.alphaLevel = (byte) alphaLevel;
    }
    
    public Glyph copy() {
        return this;
    }

    public final boolean isCopy() {
        return true;
    }
    
    private void applyTransform( int transform ) {
        // The XOR of the held and the wanted transform is the flip still needed. The mask is
        // flipped too, so its indices keep matching the pixels.
        flipPixels( pixels, width, height, currentTransform ^ transform );
        if ( alphaMask != null ) 
            flipBytes( alphaMask, width, height, currentTransform ^ transform );
        
        currentTransform = (byte) transform;
    }

}
