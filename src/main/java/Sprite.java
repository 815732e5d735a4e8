import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into frames. frames[i] holds x, y, width and height of frame i; by default the
 * frames are equal slices across the image, left to right.
 */
public class Sprite {
     public int x;
     public int y;
     public int velX; // 每帧水平移动量
     public int velY; // 每帧垂直移动量
     public int frame; // 当前帧
     public boolean visible = true;
     public int itemId; // 物品编号
     public int srcX;
     public int srcY;
     public int srcW;
     public int srcH;
     public int[][] frames;
     private Image image;

     public Sprite(Image image, int frameCount) {
          this.image = image;
          frames = new int[frameCount][4];
          int frameWidth = image.getWidth() / frameCount;
          for (int i = 0; i < frameCount; i++) {
               frames[i][0] = i * frameWidth;
               frames[i][1] = 0;
               frames[i][2] = frameWidth;
               frames[i][3] = image.getHeight();
          }
     }

     // 按速度移动
     public void update() {
          x += velX;
          y += velY;
     }

     // 在x, y处画出当前帧
     public void draw(Graphics g) {
          if (visible) {
               g.drawRegion(image, frames[frame][0], frames[frame][1], frames[frame][2],
                         frames[frame][3], 0, x, y, Graphics.TOP | Graphics.LEFT);
          }
     }

     /**
      * True while the current frame's box overlaps the box of the given image placed at
      * (imageX, imageY).
      */
     public boolean touches(Image other, int imageX, int imageY) {
          return x < imageX + other.getWidth() && imageX < x + frames[frame][2]
                    && y < imageY + other.getHeight() && imageY < y + frames[frame][3];
     }
}
