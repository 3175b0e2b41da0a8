/*
 * Static state shared by the whole process. components is filled once in CallApplication.onCreate,
 * and later code reads the context and formatter through it. lowBandwidth is a separate flag that
 * tests set directly.
 */
package app;

import android.content.Context;

/**
 * Process-wide holders that CallApplication sets up at start.
 */
public class AppHolder {
    public static Components components;
    /**
     * Boxed so that null can mean "not chosen"; the incoming-call test sets it to true and puts it
     * back to null afterwards.
     */
    public static Boolean lowBandwidth;

    public static class Components {
        public final ContextHolder contextHolder;
        public final NameFormatter nameFormatter;

        public Components(ContextHolder contextHolder, NameFormatter nameFormatter) {
            this.contextHolder = contextHolder;
            this.nameFormatter = nameFormatter;
        }
    }

    public static class ContextHolder {
        public final Context context;

        public ContextHolder(Context context) {
            this.context = context;
        }
    }

    public static class NameFormatter {
        public String format(String name) {
            // Only strips surrounding whitespace, so a display name of a single space becomes
            // empty; CallServiceTest expects such a caller to be refused. A null name throws
            // NullPointerException.
            return name.trim();
        }
    }
}
