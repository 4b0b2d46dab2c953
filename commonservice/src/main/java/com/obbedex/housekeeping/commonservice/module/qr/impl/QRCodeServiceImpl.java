/*
 * Both public methods hand off to draw. draw encodes the content with ZXing into a BitMatrix and
 * paints its dark cells onto a white RGB image. It then centres the logo on the middle fifth, if
 * there is one, and writes the message in a 20-pixel strip below the code. The image is encoded
 * into an in-memory stream. QR codes are square at qrCodeSize, while CODE_128 bar codes take
 * separate width and height.
 */
package com.obbedex.housekeeping.commonservice.module.qr.impl;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.obbedex.housekeeping.commonservice.module.qr.IQRCodeService;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * QR codes and bar codes drawn with ZXing as PNG; a logo is laid in the middle, the important
 * message is written under the code.
 */
public class QRCodeServiceImpl implements IQRCodeService {

	@Override
	public ByteArrayOutputStream encode(String importantMsg, int qrCodeSize, int margin, String content, Image logo)
			throws Exception {
		return draw(BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize, margin, content, importantMsg, logo);
	}

	@Override
	public ByteArrayOutputStream encode4bar(String importantMsg, int width, int height, int margin, String content,
			Image logo) throws Exception {
		return draw(BarcodeFormat.CODE_128, width, height, margin, content, importantMsg, logo);
	}

	private ByteArrayOutputStream draw(BarcodeFormat format, int width, int height, int margin, String content,
			String importantMsg, Image logo) throws Exception {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, margin);
		// Level H gives a QR code the most redundancy, which lets it stay readable with the logo
		// covering its centre.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
		// The writer can return a matrix larger than requested when the content needs more
		// modules, so the image is sized from the matrix and not from width and height.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		// Extra rows are reserved only when there is a message; null or empty gives none.
		int textHeight = importantMsg == null || importantMsg.isEmpty() ? 0 : 20;
		BufferedImage image = new BufferedImage(w, h + textHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h + textHeight);
		g.setColor(Color.BLACK);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				if (matrix.get(x, y)) {
					g.fillRect(x, y, 1, 1);
				}
			}
		}
		if (logo != null) {
			// The logo is scaled to one fifth of each side and centred: on a 300x300 code it is
			// 60x60, drawn at 120,120.
			int lw = w / 5;
			int lh = h / 5;
			g.drawImage(logo, (w - lw) / 2, (h - lh) / 2, lw, lh, null);
		}
		if (textHeight > 0) {
			int tw = g.getFontMetrics().stringWidth(importantMsg);
			// The text is centred with its baseline 15 pixels below the code; a message wider than
			// the code starts at x 0 and is cut off on the right.
			g.drawString(importantMsg, Math.max(0, (w - tw) / 2), h + 15);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, FORMAT, out);
		return out;
	}
}
