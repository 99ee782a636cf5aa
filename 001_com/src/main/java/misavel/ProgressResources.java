package misavel;

import com.weltalin.mitr.j2me.cache.grid.AttributeSet;
import com.weltalin.mitr.j2me.grid.Attributes;

/**
 * Creates MobiStreet resources
 */
public final class ProgressResources {

    /** Holds the attributes to be used for displaying a progress image */
    public static AttributeSet progressImage;

    /** For creating sprite resources */
    private Attributes resourceBuilder;

    public ProgressResources() {
        // create a resource builder
        this.resourceBuilder = new Attributes();

        // create the progress attributes
        this.resourceBuilder.set(15, 1);
        // Static result; each construction overwrites it, and StreetScene reads it right after
        // creating an instance.
        progressImage = this.resourceBuilder.build();
    }
}
