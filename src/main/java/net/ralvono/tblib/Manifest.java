/*
 * Holds the name of a custom license permission as a string constant.
 */
package net.ralvono.tblib;

/**
 * Manifest permission
 */
public final class Manifest {
    public final static class permission {
        public final static String LICENSE_PERMISSION = "net.ralvono.pbb.LICENSE_PERMISSION";
    }
}
