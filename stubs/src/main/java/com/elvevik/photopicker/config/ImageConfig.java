// Missing class of the project's own photo picker module, written from its callers: the picture
// filter PickImageIntent can pass as the "image_filter_configuration" extra. No caller sets one,
// so it holds no setting and the picker lists every picture.
package com.elvevik.photopicker.config;

import java.io.Serializable;

public class ImageConfig implements Serializable {
    private static final long serialVersionUID = 1L;
}
