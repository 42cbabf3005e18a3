package form;

/**
 * The listener interface for receiving item state changes.
 */
public interface ItemStateListener {
    /**
     * Called by items such as GaugePiece on every value change.
     */
    void itemStateChanged(Item item);
}
