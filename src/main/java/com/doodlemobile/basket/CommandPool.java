/*
 * Recycles RenderCommand objects through a free list and submits them to a RenderQueue as type 1
 * (pre-render) or type 2 (post-render) commands, which RenderCommand.draw routes to the matching
 * delegate method.
 */
package com.doodlemobile.basket;

public final class CommandPool {
    static RenderCommand freeList = null;

    /**
     * Pops the head of the free list, or allocates when the list is empty; clearing nextFree
     * unlinks the reused command from the list.
     */
    private static RenderCommand obtain() {
        RenderCommand renderCommand;
        if (freeList == null) {
            return new RenderCommand();
        }
        renderCommand = freeList;
        freeList = renderCommand.nextFree;
        renderCommand.nextFree = null;
        return renderCommand;
    }

    public static void submitPreRender(RenderQueue queue, RenderDelegate renderDelegate) {
        RenderCommand command = CommandPool.obtain();
        command.delegate = renderDelegate;
        command.type = 1;
        queue.addCommand(command);
    }

    public static void submitPostRender(RenderQueue queue, RenderDelegate renderDelegate) {
        RenderCommand command = CommandPool.obtain();
        command.delegate = renderDelegate;
        command.type = 2;
        queue.addCommand(command);
    }
}
