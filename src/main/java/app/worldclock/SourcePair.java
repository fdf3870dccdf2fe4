/*
 * Holds a context, two SourceProvider references and a callback that starts null and can be set
 * later in the package.
 */
package app.worldclock;

import android.content.Context;

@Retained
public final class SourcePair {

    final Context context;
    final SourceProvider secondSource;
    final SourceProvider firstSource;
    SourceCallback callback;

    public SourcePair(final Context ctxt,
                       final SourceProvider source,
                       final SourceProvider nextSource) {
        // The byte argument is ignored.
        this(ctxt, source, nextSource, (byte) 0);
    }

    private SourcePair(final Context ctxt,
                        final SourceProvider source,
                        final SourceProvider nextSource,
                        final byte firstDummy) {
        context = ctxt;
        // The first constructor argument is stored in secondSource, the second in firstSource.
        secondSource = source;
        firstSource = nextSource;
        callback = null;
    }
}
