/*
 * A Runnable whose run does nothing; it only keeps the MenuScreen reference passed to its
 * constructor.
 */
package unnamed;

class EmptyTask implements Runnable {
   EmptyTask(MenuScreen owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
   }

   final MenuScreen owner;
}
