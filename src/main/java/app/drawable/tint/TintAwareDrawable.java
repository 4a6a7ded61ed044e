/*
 * Abstract Drawable that also carries the AndroidX tint-aware interface for its subclasses.
 */
package app.drawable.tint;

import android.graphics.drawable.Drawable;

public abstract class TintAwareDrawable extends Drawable implements androidx.core.graphics.drawable.TintAwareDrawable {
}
