/*
 * Builds ordered trees of nodes linked to their parent and both siblings, with inner nodes holding
 * their first and last child, and walks them breadth-first, pre-order and post-order. Each walk is
 * an anonymous subclass of a look-ahead iterator that finds the first node with doStart and each
 * successor with doNext, computing the next node before returning the current one. Insertions and
 * removals relink sibling pointers through the parent's internalAdd and internalRemove. A separate
 * root field feeds values, which yields map labels for nodes in pre-order.
 */
package com.garrolor.dt.commons.collections;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class Tree {
    /**
     * Look-ahead iterator: ahead holds the node next() will return, and null there ends iteration.
     */
    abstract static class AbstractNodeIterator implements Iterator<Tree.Node> {
        private Tree.Node ahead;

        private Tree.Node cursor;

        public AbstractNodeIterator(Tree.Node node) {
            // doStart runs inside this constructor, before a subclass's own field initializers, so
            // overrides must not depend on subclass fields; the breadth-first queue is only
            // touched from doNext.
            this.ahead = this.doStart(node);
        }

        protected abstract Tree.Node doNext(Tree.Node node);

        protected abstract Tree.Node doStart(Tree.Node node);

        @Override
        public boolean hasNext() {
            return this.ahead != null;
        }

        @Override
        public Tree.Node next() {
            this.cursor = this.ahead;
            // The successor is found before the caller sees cursor, so removing cursor afterwards
            // does not lose the iteration's position.
            this.ahead = this.doNext(this.cursor);
            return this.cursor;
        }

        @Override
        public void remove() {
            // Detaches the last returned node; cursor is then cleared, so a second remove before
            // next fails with NullPointerException.
            this.cursor.remove();
            this.cursor = null;
        }
    }

    public static class InnerNode extends Tree.Node implements Iterable<Tree.Node> {
        private Tree.Node firstChild;

        private Tree.Node lastChild;

        public final <NODE extends Tree.Node> NODE addFirst(NODE node) {
            // With prev null, internalAdd makes the node the new first child; lastChild only
            // changes when the list was empty.
            this.internalAdd((Tree.Node) null, (Tree.Node) node, this.firstChild);
            return node;
        }

        public final <NODE extends Tree.Node> NODE addLast(NODE node) {
            this.internalAdd(this.lastChild, node, (Tree.Node) null);
            return node;
        }

        public final boolean isEmpty() {
            return this.firstChild == null;
        }

        @Override
        public final Iterator<Tree.Node> iterator() {
            return new Tree.AbstractNodeIterator(this.firstChild) {
                @Override
                protected Tree.Node doNext(Tree.Node cursor) {
                    return cursor.next;
                }

                @Override
                protected Tree.Node doStart(Tree.Node node) {
                    return node;
                }
            };
        }

        /**
         * Links insert between prev and next, where null on either side means a list end and
         * updates firstChild or lastChild; insert's old links and parent are overwritten, not
         * unlinked, so a node still attached elsewhere should be removed first.
         */
        private void internalAdd(Tree.Node prev, Tree.Node insert, Tree.Node next) {
            if (prev != null) {
                prev.next = insert;
            } else {
                this.firstChild = insert;
            }
            if (next != null) {
                next.prev = insert;
            } else {
                this.lastChild = insert;
            }
            insert.parent = this;
            insert.prev = prev;
            insert.next = next;
        }

        private void internalRemove(Tree.Node node) {
            if (node.prev != null) {
                node.prev.next = node.next;
            } else {
                this.firstChild = node.next;
            }
            if (node.next != null) {
                node.next.prev = node.prev;
            } else {
                this.lastChild = node.prev;
            }
            // Only parent is cleared; the removed node's prev and next keep pointing at its old
            // siblings.
            node.parent = null;
        }
    }

    public static class Node {
        private Tree.InnerNode parent;

        private Tree.Node prev;

        Tree.Node next;

        public final <NODE extends Tree.Node> NODE addNext(NODE node) {
            // Requires a parent: on a node with none, such as a detached root, this throws
            // NullPointerException, as do addPrevious, isFirst, isLast and remove.
            this.parent.internalAdd(this, node, this.getNext());
            return node;
        }

        public final <NODE extends Tree.Node> NODE addPrevious(NODE node) {
            this.parent.internalAdd(this.getPrevious(), node, this);
            return node;
        }

        public final Tree.Node getNext() {
            return this.next;
        }

        public final Tree.InnerNode getParent() {
            return this.parent;
        }

        public final Tree.Node getPrevious() {
            return this.prev;
        }

        public final boolean isFirst() {
            return this.parent.firstChild == this;
        }

        public final boolean isLast() {
            return this.parent.lastChild == this;
        }

        public final Tree.InnerNode remove() {
            Tree.InnerNode p = this.parent;
            this.parent.internalRemove(this);
            return p;
        }
    }

    private Tree.Node root;

    public final Iterable<Tree.Node> breadthFirst(final Tree.Node theRoot) {
        return new Iterable<Tree.Node>() {
            @Override
            public Iterator<Tree.Node> iterator() {
                return new Tree.AbstractNodeIterator(theRoot) {
                    private final Queue<Tree.Node> queue = new LinkedList<>();

                    @Override
                    protected Tree.Node doNext(Tree.Node cursor) {
                        // Enqueues the children of the node just returned, then takes the oldest
                        // queued node; for R with children A and B, and C under A, the order is R,
                        // A, B, C.
                        if (cursor instanceof Tree.InnerNode) {
                            for (Node n : (Tree.InnerNode) cursor) {
                                queue.add(n);
                            }
                        }
                        return this.queue.poll();
                    }

                    @Override
                    protected Tree.Node doStart(Tree.Node node) {
                        return node;
                    }
                };
            }
        };
    }

    public final Iterable<Tree.Node> depthFirstPostOrder(final Tree.Node theRoot) {
        return new Iterable<Tree.Node>() {
            @Override
            public Iterator<Tree.Node> iterator() {
                return new Tree.AbstractNodeIterator(theRoot) {
                    @Override
                    protected Tree.Node doNext(Tree.Node cursor) {
                        // Stops after theRoot; otherwise a following sibling is entered at its
                        // deepest first descendant, and with no sibling the parent comes next
                        // since all its children are done. For R with children A and B, and C
                        // under A: C, A, B, R.
                        return cursor == theRoot ? null
                                : cursor.next != null ? this.doStart(cursor.next) : cursor.parent;
                    }

                    @Override
                    protected Tree.Node doStart(Tree.Node node) {
                        Node cursor = node;
                        // Descends through first children until a leaf or an empty inner node.
                        while (cursor instanceof InnerNode && ((InnerNode) cursor).firstChild != null) {
                            cursor = ((InnerNode) cursor).firstChild;
                        }
                        return cursor;
                    }
                };
            }
        };
    }

    public final Iterable<Tree.Node> depthFirstPreOrder(final Tree.Node theRoot) {
        return new Iterable<Tree.Node>() {
            @Override
            public Iterator<Tree.Node> iterator() {
                return new Tree.AbstractNodeIterator(theRoot) {
                    @Override
                    protected Tree.Node doNext(Tree.Node cursor) {
                        if (cursor instanceof InnerNode && ((InnerNode) cursor).firstChild != null) {
                            return ((InnerNode) cursor).firstChild;
                        } else {
                            // Climbs from a finished node until some node on the way up has a next
                            // sibling, never rising to theRoot, so siblings of theRoot are not
                            // visited. For R with children A and B, and C under A: R, A, C, B.
                            while (cursor != null && cursor != theRoot) {
                                if (cursor.next != null) {
                                    return cursor.next;
                                }
                                cursor = cursor.parent != theRoot ? cursor.parent : null;
                            }
                            return null;
                        }
                    }

                    @Override
                    protected Tree.Node doStart(Tree.Node node) {
                        return node;
                    }
                };
            }
        };
    }

    public final Tree.Node getRoot() {
        return this.root;
    }

    public final List<Tree.Node> path(Tree.Node theRoot, Tree.Node ancestor) {
        List<Tree.Node> path = new LinkedList<>();
        // Walks parent links upward from the given start node; the list runs from that node to
        // theRoot, for example [C, A, R], and is empty when theRoot is not reached.
        for (Tree.Node node = ancestor; node != null; node = node.parent) {
            path.add(node);
            if (node == theRoot) {
                return path;
            }
        }
        return Collections.emptyList();
    }

    public final <NODE extends Tree.Node> NODE setRoot(NODE root) {
        this.root = root;
        return root;
    }

    public final <T> Collection<T> values(final Map<Tree.Node, T> labels) {
        return new AbstractCollection<T>() {
            @Override
            public Iterator<T> iterator() {
                // Each iterator starts its own pre-order walk from the root field, so setRoot must
                // be called first; with a null root nothing is returned.
                final Iterator<Tree.Node> delegate = Tree.this.depthFirstPreOrder(Tree.this.root).iterator();
                return new Iterator<T>() {
                    private Tree.Node current;

                    private Tree.Node ahead = this.doAhead();

                    @Override
                    public boolean hasNext() {
                        return this.ahead != null;
                    }

                    @Override
                    public T next() {
                        this.current = this.ahead;
                        this.ahead = this.doAhead();
                        return labels.get(this.current);
                    }

                    @Override
                    public void remove() {
                        // Detaches the node whose label was last returned, along with its subtree,
                        // from its parent.
                        this.current.remove();
                    }

                    private Tree.Node doAhead() {
                        while (true) {
                            if (delegate.hasNext()) {
                                Tree.Node node = delegate.next();
                                // Nodes without a key in labels are skipped; a node mapped to null
                                // still counts and yields null.
                                if (!labels.containsKey(node)) {
                                    continue;
                                }
                                return node;
                            }
                            return null;
                        }
                    }
                };
            }

            @Override
            public int size() {
                return labels.size();
            }
        };
    }
}
