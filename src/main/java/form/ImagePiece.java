package form;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;

import mc.Api;
import mc.ByteRange;
import mc.MidcException;
import mc.Variable;

final class ImagePiece extends Item implements Variable {

    /** Default: drawn at the left */
    static int LAYOUT_DEFAULT = 0;
    /** Left */
    static int LAYOUT_LEFT = 1;
    /** Right */
    static int LAYOUT_RIGHT = 2;
    /** Centre */
    static int LAYOUT_CENTER = LAYOUT_LEFT | LAYOUT_RIGHT;
    /** Line break before */
    static int LAYOUT_NEWLINE_BEFORE = 0x100;
    /** Line break after */
    static int LAYOUT_NEWLINE_AFTER = 0x200;

    private ImageCanvas input = new ImageCanvas(this);
    private int mode;
    private String imageUrl;

    ImagePiece (String label, Image image, int mode, String alt, String src) {
        this.mode = mode;
        input.setImage(image);
        addInput(label, input);
        imageUrl = src;
    }

    public String getStringValue() {
        return imageUrl;
    }

    /**
     * Changing the value reloads the image from the new source, and a shown form is laid out and
     * drawn again. A load failure becomes MidcException code 2 after imageUrl has already changed.
     */
    public void setStringValue(String value) {
        imageUrl = value;
        try {
            ByteRange b = Api.sourceGetBytes(imageUrl, false);
            input.setImage(Api.createImage(b, input));
            input.invalidate();
            if (editor != null)
                editor.validate();
            input.repaint();
        } catch (IOException ex) {
            throw new MidcException(MidcException.ERROR_IO, ex);
        }
}

    public void setFocus(boolean f) {
        highlightLabel(f);
    }

    private static class ImageCanvas extends Canvas {
        private final ImagePiece piece;
        private Image image;

        private ImageCanvas(ImagePiece parent) {
            this.piece = parent;
        }

        void setImage(Image img) {
            image = img;
        }

        /**
         * Assumes an image is set; a null image throws here, although paint tolerates it.
         */
        public Dimension getPreferredSize() {
            return new Dimension(
                image.getWidth(null), image.getHeight(null));
        }

        public void paint(Graphics g) {
            if (image == null) {
                return;
            }
            // Only the left/right bits count; the newline bits do not move the image.
            if ((piece.mode & LAYOUT_CENTER) == LAYOUT_RIGHT) {
                g.drawImage(image,
                    getSize().width - image.getWidth(null), 0, null);
            } else if ((piece.mode & LAYOUT_CENTER) == LAYOUT_CENTER) {
                // Center offset: a canvas width of 200 and an image width of 80 draw at x = 60.
                g.drawImage(image,
                    (getSize().width - image.getWidth(null)) / 2, 0, null);
            } else {
                g.drawImage(image, 0, 0, null);
            }
        }
    }
}
