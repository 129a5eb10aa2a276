package vn.ralnetra.apps.media;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Holds the permission name string declared by the app; the class is generated and marked not
     * to be edited.
     */
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="vn.ralnetra.apps.media.permission.C2D_MESSAGE";
    }
}
