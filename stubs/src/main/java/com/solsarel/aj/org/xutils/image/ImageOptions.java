// Stand-in for the missing parts of the app's own copy of xUtils 3 (com.solsarel.aj.org.xutils):
// the image options type named by the ImageManager interface (nothing implements or calls it).
package com.solsarel.aj.org.xutils.image;

public class ImageOptions {
}
