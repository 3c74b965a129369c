package app.sip;

import com.marsdialer.R;

/**
 * Attribute sets the custom views read, in the index order they read them.
 */
public class StyleableAttrs {
    /** color, stroke width */
    public static final int[] CircleButton = R.styleable.CircleButton;
    /** border, border color, border width, shadow */
    public static final int[] CircularImageView = R.styleable.CircularImageView;
}
