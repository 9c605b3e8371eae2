package com.oblatia.wallpapers.fx.sphere.app;

import com.oblatia.wallpapers.fx.sphere.themes.PackUtils;
import com.oblatia.wallpapers.utils.SetTransform;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class PackPathResolver implements SetTransform {
    final SphereRenderer renderer;

    PackPathResolver(SphereRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public Set transform(Set data) {
        Iterator iter = data.iterator();
        Set filtered = new HashSet();
        String path;
        while (iter.hasNext()) {
            // Each element is cast to String, so a set holding other types throws
            // ClassCastException here.
            path = (String) iter.next();
            if (path.startsWith("pack://")) {
                path = PackUtils.toLocalUri(path);
                // A pack path that does not resolve (null) is dropped, so the result can be
                // smaller than the input.
                if (path != null) {
                    filtered.add(path);
                }
            } else {
                filtered.add(path);
            }
        }
        return filtered;
    }
}
