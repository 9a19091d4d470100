import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Utils {

	/**
	 * Team colours for indexed sprites: the palette is written into the PNG's PLTE chunk before the
	 * image is created.
	 */
	public static final class PaletteImage {

		/**
		 * Reads /Res/name.png, replaces its palette entries from first on with the RGB triples of
		 * palette, fixes the chunk's CRC-32 and creates the image from the changed bytes.
		 */
		public static Image load(String name, int first, byte[] palette) throws IOException {
			InputStream in = Utils.class.getResourceAsStream("/Res/" + name + ".png");
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] block = new byte[1024];
			int n;
			while ((n = in.read(block)) > 0) {
				buffer.write(block, 0, n);
			}
			in.close();
			byte[] png = buffer.toByteArray();
			// Chunks follow the 8-byte signature: length, type, data, CRC.
			int chunk = 8;
			while (chunk + 8 <= png.length) {
				int length = readInt(png, chunk);
				if (png[chunk + 4] == 'P' && png[chunk + 5] == 'L' && png[chunk + 6] == 'T' && png[chunk + 7] == 'E') {
					System.arraycopy(palette, 0, png, chunk + 8 + first * 3,
							Math.min(palette.length, length - first * 3));
					int crc = crc32(png, chunk + 4, length + 4);
					for (int i = 0; i < 4; i++) {
						png[chunk + 8 + length + i] = (byte) (crc >>> (24 - 8 * i));
					}
					break;
				}
				chunk += length + 12;
			}
			return Image.createImage(png, 0, png.length);
		}

		private static int readInt(byte[] data, int offset) {
			return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16
					| (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
		}

		// CRC-32 as PNG uses it (polynomial 0xEDB88320, reflected), bit by bit.
		private static int crc32(byte[] data, int offset, int length) {
			int crc = 0xFFFFFFFF;
			for (int i = offset; i < offset + length; i++) {
				crc ^= data[i] & 0xFF;
				for (int bit = 0; bit < 8; bit++) {
					crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xEDB88320 : crc >>> 1;
				}
			}
			return ~crc;
		}
	}
}
