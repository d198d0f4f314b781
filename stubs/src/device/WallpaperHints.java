package device;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Stand-in for the phone's wallpaper service, which Robolectric leaves without size hints: it keeps
 * the desired wallpaper size that a launcher suggests and reports it back (0 until one is
 * suggested, as on a phone). Applied to every test through robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class WallpaperHints extends ShadowWallpaperManager {
	private int desiredWidth;
	private int desiredHeight;

	@Implementation
	protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
		desiredWidth = minimumWidth;
		desiredHeight = minimumHeight;
	}

	@Implementation
	protected int getDesiredMinimumWidth() {
		return desiredWidth;
	}

	@Implementation
	protected int getDesiredMinimumHeight() {
		return desiredHeight;
	}
}
