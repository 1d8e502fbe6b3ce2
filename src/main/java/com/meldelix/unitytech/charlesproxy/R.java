package com.meldelix.unitytech.charlesproxy;

public final class R
{
    // private constructor. Prevents instantiation of the R class.
    private R() {}

    /**
     * Provides references to XML resources.
     */
    public static final class xml
    {
        // private constructor. Prevents instantiation of the R.xml class.
        private xml() {}

        public static final int network_security_config = 0x7f100000;
    }
}
