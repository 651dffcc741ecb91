package it.zaldetro.bbscout.ui;

import com.bumptech.glide.request.RequestOptions;

/**
 * Request options of the app's Glide API; GlideRequests wraps plain RequestOptions in it.
 */
public final class GlideOptions extends RequestOptions {
}
