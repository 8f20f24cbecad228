package app.zallerio;

import androidx.activity.ComponentActivity;

/**
 * Empty subclass that only inherits behaviour from ComponentActivity.
 */
public class BaseComponent extends ComponentActivity {
}
