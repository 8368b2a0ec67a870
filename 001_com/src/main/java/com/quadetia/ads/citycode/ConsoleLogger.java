/*
 * Writes log messages to standard output, one line per call, as the level letter, a label and the
 * message separated by " : ". The one-argument methods use the fixed label ZookingAdSdk and the
 * two-argument methods put sourcePrefix in its place. Verbose, debug and info print only while the
 * shared enabled flag is true, while warn and error always print.
 */
package com.quadetia.ads.citycode;

public class ConsoleLogger extends Logger {


    // ----------------------------------------------------------------------------------------------------
    // Implementation

    @Override
    public void verbose(String message)
    {
        if (enabled) {
            System.out.println("v : ZookingAdSdk : " + message);
        }
    }

    @Override
    public void verbose(String sourcePrefix, String message)
    {
        if (enabled) {
            // String concatenation prints a null sourcePrefix as the text "null", so the output is
            // "v : null : msg".
            System.out.println("v : " + sourcePrefix + " : " + message);
        }
    }

    @Override
    public void debug(String message)
    {
        if (enabled) {
            System.out.println("d : ZookingAdSdk : " + message);
        }
    }

    @Override
    public void debug(String sourcePrefix, String message)
    {
        if (enabled) {
            System.out.println("d : " + sourcePrefix + " : " + message);
        }
    }

    @Override
    public void info(String message)
    {
        if (enabled) {
            System.out.println("i : ZookingAdSdk : " + message);
        }
    }

    @Override
    public void info(String sourcePrefix, String message)
    {
        if (enabled) {
            System.out.println("i : " + sourcePrefix + " : " + message);
        }
    }

    @Override
    public void warn(String message)
    {
        System.out.println("w : ZookingAdSdk : " + message);
    }

    @Override
    public void warn(String sourcePrefix, String message)
    {
        System.out.println("w : " + sourcePrefix + " : " + message);
    }

    @Override
    public void error(String message)
    {
        System.out.println("e : ZookingAdSdk : " + message);
    }

    @Override
    public void error(String sourcePrefix, String message)
    {
        System.out.println("e : " + sourcePrefix + " : " + message);
    }
}
