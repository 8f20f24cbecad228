package com.renroZo.tvGuide;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * When a response carries a Location header, the first value is passed to checkGuide on the owning
 * task's outer instance.
 */
public final class LocationRedirectInterceptor implements HttpResponseInterceptor {
    public final com.renroZo.tvGuide.FetchTask owner;

    public LocationRedirectInterceptor(com.renroZo.tvGuide.FetchTask owner) {
        this.owner = owner;
    }

    @Override
    public final void process(HttpResponse response, HttpContext context) {
        if(response.containsHeader("Location")) {
            final Header[] location = response.getHeaders("Location");
            if(location.length > 0) {
                tvGuide.checkGuide(this.owner.this$0, location[0].getValue());
            }
        }
    }
}
