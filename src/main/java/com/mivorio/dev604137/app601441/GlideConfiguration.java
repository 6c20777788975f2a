package com.mivorio.dev604137.app601441;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {

    @Override
    public final void a(f_2 builder) {
        // Decodes images in full 32-bit ARGB_8888 rather than a smaller format.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
