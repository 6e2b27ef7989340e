package unnamed;

/**
 * Base of the font glyphs.
 */
public class GlyphBase {
}
