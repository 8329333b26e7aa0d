// Stand-in for the app's backend (test helper): one file part of a multipart request.
package backend;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A file part, already saved in Store.filesDir under a new unique name. Keep name in the Store;
 * Request.fileUrl(name) gives the URL it is served at.
 */
public class Upload {

	/** Its name in filesDir. */
	public final String name;
	public final File file;

	private int[] size;

	public Upload(String name, File file) {
		this.name = name;
		this.file = file;
	}

	/** Width of the picture in pixels, 0 when it is not a picture ImageIO can read. */
	public int width() {
		return imageSize()[0];
	}

	public int height() {
		return imageSize()[1];
	}

	private int[] imageSize() {
		if (size == null) {
			size = new int[2];
			try {
				BufferedImage image = ImageIO.read(file);
				if (image != null) {
					size[0] = image.getWidth();
					size[1] = image.getHeight();
				}
			} catch (IOException e) {
				// not a picture
			}
		}
		return size;
	}
}
