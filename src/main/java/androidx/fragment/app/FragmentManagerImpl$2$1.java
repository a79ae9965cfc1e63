package androidx.fragment.app;

class FragmentManagerImpl$2$1 implements Runnable {
    final /* synthetic */ androidx.fragment.app.FragmentManagerImpl$2 this$1;

    FragmentManagerImpl$2$1(androidx.fragment.app.FragmentManagerImpl$2 outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        if (this.this$1.val$app.holder.A() != null) {
            this.this$1.val$c.n0(null);
            this.this$1.this$0.moveToState(this.this$1.val$c, this.this$1.val$app.holder.H(), 0, 0, false);
        }
    }
}
