/*
 * Provides one app-wide Otto event bus, created as an AndroidAnnotations singleton bean, that
 * accepts calls from any thread.
 */
package io.cyrerex.library.otto;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class OttoBus extends Bus {

    public OttoBus() {
        super(ThreadEnforcer.ANY);
    }
}
