/*
 * Declares the app's C2D_MESSAGE permission name as a constant.
 */
package fr.elnobex.urway;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="fr.elnobex.urway.permission.C2D_MESSAGE";
    }
}
