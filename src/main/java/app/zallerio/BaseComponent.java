package app.zallerio;

import androidx.activity.j_2;

/**
 * Empty subclass that only inherits behaviour from j_2.
 */
public class BaseComponent extends j_2 {
}
