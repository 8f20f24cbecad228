package com.renroZo.tvGuide;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * When a response carries a Location header, the first value is passed to ignoreMessage on the owning
 * task's activity.
 */
public final class LocationRedirectInterceptor implements HttpResponseInterceptor {
    public final tvGuide.FetchTask owner;

    public LocationRedirectInterceptor(tvGuide.FetchTask owner) {
        this.owner = owner;
    }

    @Override
    public final void process(HttpResponse response, HttpContext context) {
        if(response.containsHeader("Location")) {
            final Header[] location = response.getHeaders("Location");
            if(location.length > 0) {
                tvGuide.ignoreMessage(this.owner.activity, location[0].getValue());
            }
        }
    }
}
