/*
 * Entry screen whose onCreate inflates activity_main, the layout holding the BoardView and the
 * animationView overlay that the board tests look up.
 */
package chess.pair.ysix.game;

import android.app.Activity;
import android.os.Bundle;

import guoji.idqppt.xiangqi.R;

/**
 * Launcher Activity: shows the board screen.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

}
