package misavel;

import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;

/**
 * Creates MobiStreet resources
 */
public final class ProgressResources {

    /** Holds the attributes to be used for displaying a progress image */
    public static Attributes progressImage;

    /** For creating sprite resources */
    private AttributeSet resourceBuilder;

    public ProgressResources() {
        // create a resource builder
        this.resourceBuilder = new AttributeSet();

        // create the progress attributes
        this.resourceBuilder.set(15, 1);
        // Static result; each construction overwrites it, and StreetScene reads it right after
        // creating an instance.
        progressImage = this.resourceBuilder.build();
    }
}
