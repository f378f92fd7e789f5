/*
 * Closed hierarchy of shape kinds, compared by identity through singleton instances.
 */
package shape;

/**
 * The kind of shape a shapes sheet reports to its listener. Only the default shape exists so far;
 * it is a singleton reached as ShapeType.Default.INSTANCE (the same access a Kotlin object gives).
 */
public abstract class ShapeType {

    /**
     * Private, so only classes nested here can extend ShapeType.
     */
    private ShapeType() {
    }

    /** The default shape (a free-hand brush stroke). */
    public static final class Default extends ShapeType {
        public static final Default INSTANCE = new Default();

        private Default() {
        }

        @Override
        public String toString() {
            return "Default";
        }
    }
}
