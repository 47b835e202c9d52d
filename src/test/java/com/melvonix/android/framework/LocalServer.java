package com.melvonix.android.framework;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The replacement server (stubs/server) for tests that go over HTTP, and a wait for its answers. */
public final class LocalServer {

  public static final String BASE_URL = "http://127.0.0.1:8089";

  private LocalServer() { }

  /**
   * Starts it in this JVM, unless another process serves the port already, and drops the image
   * loader of an earlier test: an image asked for there stays in flight for good.
   */
  public static void start() {
    try {
      server.ReplacementServer.start(8089);
      java.lang.reflect.Field imageLoader =
          com.melvonix.network.volley.APTVolleyImageUtils.class.getDeclaredField("sImageLoader");
      imageLoader.setAccessible(true);
      imageLoader.set(null, null);
    } catch (ReflectiveOperationException | java.io.IOException e) {
      throw new AssertionError(e);
    }
  }

  /** Runs the main looper, where Volley delivers answers, until done holds (at most 20 s). */
  public static void await(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 20000;
    while (true) {
      // Advances the looper's clock too, for answers posted with a delay (Volley's ImageLoader).
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
      if (done.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("No answer from " + BASE_URL);
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
