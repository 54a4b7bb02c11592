package com.solsarel.aj.standin;

import javax.inject.Inject;
import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric plugin (META-INF/services/org.robolectric.config.AndroidConfigurer), used by every
 * RobolectricTestRunner.
 *
 * <p>android-all carries old copies of some org.apache.http classes, which the sandbox would load in
 * place of httpclient's, and DefaultHttpClient over https then fails (IncompatibleClassChangeError).
 * Left out of the sandbox, org.apache.http.* comes from httpclient on the class path.
 *
 * <p>The backend stand-in (com.solsarel.standin) is no Android code: left out too, it is one plain
 * class set for the whole JVM, whichever sandbox a test runs in.
 */
public class ApacheHttpOutsideSandboxConfigurer extends AndroidConfigurer {
    /**
     * Built through injection, so the plugin receives the ShadowProviders instance that
     * Robolectric supplies.
     */
    @Inject
    public ApacheHttpOutsideSandboxConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        // The parent's rules are applied first and the two exclusions are added on top of them.
        // Dropping this call would lose Robolectric's default instrumentation setup.
        super.configure(builder, interceptors);
        // The trailing dot limits the exclusion to this package and its subpackages. Without it,
        // any package whose name merely begins with the same letters would also be excluded.
        builder.doNotAcquirePackage("org.apache.http.");
        builder.doNotAcquirePackage("com.solsarel.standin.");
    }
}
