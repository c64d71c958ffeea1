/*
 * Keeps one Glide Resource in a final field, with no accessor.
 */
package engine;

import com.bumptech.glide.load.engine.Resource;

/**
 * Holds a resource.
 */
public class ResourceHolder {
    private final Resource resource;

    public ResourceHolder(Resource resource) {
        this.resource = resource;
    }
}
