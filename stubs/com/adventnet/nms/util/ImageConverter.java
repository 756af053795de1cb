// Stand-in for the framework's image loader: the image at a URL, or null.
package com.adventnet.nms.util;

import java.awt.Image;
import java.net.URL;

import javax.imageio.ImageIO;

public class ImageConverter {

    public static Image getImage(URL url) {
        try {
            return ImageIO.read(url);
        } catch (Exception e) {
            return null;
        }
    }
}
