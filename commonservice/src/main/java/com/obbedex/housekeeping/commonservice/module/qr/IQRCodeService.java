package com.obbedex.housekeeping.commonservice.module.qr;

import java.awt.Image;
import java.io.ByteArrayOutputStream;

/**
 * 二维码服务接口定义
 *
 */
public interface IQRCodeService {
    /**
     * Image format name shared by implementations; both encode methods return bytes in this format
     * rather than a decoded image.
     */
    public static final String FORMAT = "png";

    /**
     * 获取二维码图片
     *
     * @param importantMsg
     * @param qrCodeSize
     * @param margin
     * @param content
     * @param logo
     * @return
     */
    ByteArrayOutputStream encode(final String importantMsg, final int qrCodeSize, final int margin,
                                 final String content, final Image logo)
            throws Exception;

    /**
     * 条形码编码
     *
     * @param importantMsg
     * @param width
     * @param height
     * @param margin
     * @param content
     * @param logo
     * @return
     * @throws Exception
     */
    public ByteArrayOutputStream encode4bar(final String importantMsg,
                                            final int width, final int height, final int margin, final String content, final Image logo)
            throws Exception;
}
