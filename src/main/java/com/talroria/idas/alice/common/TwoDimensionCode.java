/*
 * Renders text as a QR code image and writes it to a stream. encoderQRCode calls qRCodeCommon to
 * draw the symbol as dark-gray 3-pixel squares on a transparent image, then ImageIO encodes it in
 * the requested format. The size argument is used as the QR version, so it fixes both the symbol's
 * module count and the image size.
 */
package com.talroria.idas.alice.common;

import com.swetake.util.Qrcode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Create two-dimensional code
 */
public class TwoDimensionCode {

    /**
     * Any failure from drawing or writing is rethrown as IllegalStateException carrying the
     * original message.
     */
    public static void encoderQRCode(String content, OutputStream output, String imgType, int size) {
        try {
            BufferedImage bufImg = qRCodeCommon(content, imgType, size);
            ImageIO.write(bufImg, imgType, output);
        } catch(Exception e){
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static BufferedImage qRCodeCommon(String content, String imgType, int size) {
        BufferedImage bufImg = null;
        try{
            Qrcode qrcodeHandler = new Qrcode();
            qrcodeHandler.setQrcodeErrorCorrect('M');
            qrcodeHandler.setQrcodeEncodeMode('B');
            qrcodeHandler.setQrcodeVersion(size);

            // A version v symbol is 17 + 4v modules wide. At 3 pixels per module plus a 2-pixel
            // margin on each side that is 55 + 12v, written here as 67 + 12(v - 1); version 1
            // gives 21 modules and 67 pixels.
            int imgSize = 67 + 12 * (size - 1);
            byte[] contentBytes = content.getBytes("utf-8");
            bufImg = new BufferedImage(imgSize, imgSize, BufferedImage.TYPE_INT_RGB);

            // This first graphics context only supplies the device configuration for the
            // translucent image created next, so it is disposed of right away.
            Graphics2D gs = bufImg.createGraphics();
            // Replace with a compatible image that has a transparent background
            bufImg = gs.getDeviceConfiguration().createCompatibleImage(imgSize, imgSize, Transparency.TRANSLUCENT);
            gs.dispose();
            gs = bufImg.createGraphics();
            gs.setColor(Color.darkGray);
            int pixoff = 2;
            // Empty content or 800 or more bytes is rejected, and the catch below hands the failure
            // to the caller.
            if(contentBytes.length > 0 && contentBytes.length < 800){
                // The matrix is square; a true codeOut[j][i] draws column j, row i as a 3x3 block
                // offset by the margin.
                boolean[][] codeOut = qrcodeHandler.calQrcode(contentBytes);
                for(int i = 0; i < codeOut.length; i++){
                    for (int j = 0; j < codeOut.length; j++){
                        if(codeOut[j][i]){
                            gs.fillRect(j*3 + pixoff, i*3+pixoff, 3, 3);
                        }
                    }
                }
            }else{
                throw new Exception("QRCode content bytes length = " + contentBytes.length + " not in [0, 800].");
            }
            gs.dispose();
            bufImg.flush();
        } catch (Exception e){
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return bufImg;
    }

}
