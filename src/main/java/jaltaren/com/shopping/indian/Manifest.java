package jaltaren.com.shopping.indian;

/** The permissions requested by your application. */
public final class Manifest {
    /**
     * Name of a custom permission of this package. It must match the permission declared in the
     * app manifest.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="jaltaren.com.shopping.indian.permission.C2D_MESSAGE";
    }
}
