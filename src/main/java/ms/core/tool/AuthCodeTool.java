package ms.core.tool;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.imageio.ImageIO;

public class AuthCodeTool {

	/**
	 * Characters of a check code; 0/O and 1/I/L are left out so that a code can be read back.
	 */
	private static final String CODE_CHARS = "23456789ABCDEFGHJKMNPQRSTUVWXYZ";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * A random check code of len characters.
	 */
	public static String generateCheckCode(int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * Draws code into a w x h image with a few noise lines and writes it to os as a JPEG.
	 */
	public static void outputImage(int w, int h, OutputStream os, String code) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		for (int i = 0; i < 12; i++) {
			g.setColor(new Color(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200)));
			g.drawLine(RANDOM.nextInt(w), RANDOM.nextInt(h), RANDOM.nextInt(w), RANDOM.nextInt(h));
		}
		int n = code.length();
		int fontSize = Math.min(h * 3 / 4, w / (n + 1) * 3 / 2);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, fontSize));
		int step = w / (n + 1);
		for (int i = 0; i < n; i++) {
			g.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(120)));
			g.drawString(String.valueOf(code.charAt(i)), step / 2 + i * step, h / 2 + fontSize / 3);
		}
		g.dispose();
		ImageIO.write(image, "jpeg", os);
	}
}
