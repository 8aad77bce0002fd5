/*
 * An abstract AppCompatActivity subclass that adds no behaviour of its own.
 */
package garteto;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AppBaseActivity extends AppCompatActivity {
}
