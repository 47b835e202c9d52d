/*
 * Tests BaseController's listener list. Listeners may unregister themselves while an update is
 * being delivered, and registering the same listener twice yields one delivery per update.
 */
package com.melvonix.android.framework.controller;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BaseControllerTest {

  enum Update implements BaseController.UpdateType { LOADED }

  static class Controller extends BaseController<Controller> {
    /**
     * notifyListeners passes this controller and the given type to every listener registered at
     * that moment.
     */
    void load() { notifyListeners(Update.LOADED); }
  }

  @Test public void registeredListenersHearEachUpdateOnce() {
    final Controller controller = new Controller();
    final List<String> heard = new ArrayList<>();
    BaseController.OnUpdateListener<Controller> once = new BaseController.OnUpdateListener<Controller>() {
      @Override public void onControllerUpdated(Controller updated, BaseController.UpdateType type) {
        heard.add("once " + type + (updated == controller));
        // Unregistering itself mid-delivery must not stop "always" from hearing the same update.
        controller.unregisterListener(this);
      }
    };
    BaseController.OnUpdateListener<Controller> always = (updated, type) -> heard.add("always " + type);
    controller.registerListener(once);
    controller.registerListener(always);
    // The duplicate registration still gives one call per load. The three loads yield "once" and
    // "always" for the first load, "always" for the second, and nothing for the third.
    controller.registerListener(always);

    controller.load();
    controller.load();
    controller.unregisterListener(always);
    controller.load();

    assertEquals("[once LOADEDtrue, always LOADED, always LOADED]", heard.toString());
  }
}
