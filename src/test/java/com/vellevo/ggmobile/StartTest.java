package com.vellevo.ggmobile;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.vellevo.ggmobile.activity.MainActivity;
import com.vellevo.ggmobile.activity.WelcomeActivity;
import com.vellevo.ggmobile.fragment.SelectedLessonFragment;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

  private Intent launcher() {
    return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(app, MainActivity.class.getName());
  }

  @Test
  public void loggedOutLauncherShowsWelcome() {
    MainActivity main = launch(MainActivity.class, launcher()).get();
    assertTrue(main.isFinishing());
    follow(main, WelcomeActivity.class);
  }

  @Test
  public void loggedInLauncherHostsHomeAndDrawer() throws Exception {
    logIn("ada@example.com");
    MainActivity main = launch(MainActivity.class, launcher()).get();
    Fragment hosted = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_host);
    assertTrue(hosted instanceof SelectedLessonFragment);
    ListView drawer = (ListView) main.findViewById(R.id.lv_navigation_drawer);
    assertTrue(drawer.getAdapter().getCount() > 10);
  }
}
