package r;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Holds the runs of container d in e and the groups of connected runs in h. It also keeps one
 * measure object g that is reused by every call to f. c() sets b to false once it has rebuilt both
 * lists.
 */
public final class e_2 {
    public boolean b = true;
    public boolean c = true;
    public ArrayList<p_2> e = new ArrayList<>();
    public b_2.b_3 f;
    public b_2.a_2 g;
    public ArrayList<m_2> h;
    public q.e_2 a;
    public q.e_2 d;

    // Recursively puts the run of the node, and every run linked to it, into one group
    public final void a(f_2 node, int orientation, int direction, ArrayList groups, m_2 group) {
        p_2 run = node.d;
        if (run.c_3 == null) {
            q.d_2 root = a;
            if (run != root.d && run != root.e) {
                if (group == null) {
                    group = new m_2(run);
                    groups.add(group);
                }
                // The group is assigned before recursing, so links that lead back to this run stop
                // at the null check.
                run.c_3 = group;
                group.b.add(run);
                for (d_2 dependency : (ArrayList<d_2>) run.h.k) {
                    if (dependency instanceof f_2) {
                        a((f_2) dependency, orientation, 0, groups, group);
                    }
                }
                for (d_2 dependency : (ArrayList<d_2>) run.i.k) {
                    if (dependency instanceof f_2) {
                        a((f_2) dependency, orientation, 1, groups, group);
                    }
                }
                // The third node list, k, is followed only for orientation 1 on n_2 runs.
                if (orientation == 1 && run instanceof n_2) {
                    for (d_2 dependency : (ArrayList<d_2>) ((n_2) run).k.k) {
                        if (dependency instanceof f_2) {
                            a((f_2) dependency, orientation, 2, groups, group);
                        }
                    }
                }
                for (f_2 target : (ArrayList<f_2>) run.h.l) {
                    a(target, orientation, 0, groups, group);
                }
                for (f_2 target : (ArrayList<f_2>) run.i.l) {
                    a(target, orientation, 1, groups, group);
                }
                if (orientation == 1 && run instanceof n_2) {
                    for (f_2 target : (ArrayList<f_2>) ((n_2) run).k.l) {
                        a(target, orientation, 2, groups, group);
                    }
                }
            }
        }
    }

    // Sets the behaviours of the widgets' runs and measures the widgets whose size can be found directly
    public final void b(q.e_2 container) {
        for (q.d_2 widget : container.s0) {
            int[] behaviours = widget.V;
            int width = 0;
            int horizontalBehaviour = behaviours[0];
            int verticalBehaviour = behaviours[1];
            // Widgets whose j0 is 8 are not measured, but they are still flagged by widget.a at
            // the end.
            if (widget.j0 != 8) {
                float horizontalPercent = widget.x;
                int fallbackBehaviour = 2;
                if (horizontalPercent < 1.0F && horizontalBehaviour == 3) {
                    widget.s = 2;
                }
                float verticalPercent = widget.A;
                if (verticalPercent < 1.0F && verticalBehaviour == 3) {
                    widget.t = 2;
                }
                // A positive Z sets match type 3 on a side with behaviour 3. When both sides have
                // behaviour 3, only a type still at 0 is changed.
                if (widget.Z > 0.0F) {
                    if (horizontalBehaviour == 3 && (verticalBehaviour == 2 || verticalBehaviour == 1)) {
                        widget.s = 3;
                    } else if (verticalBehaviour != 3 || horizontalBehaviour != 2 && horizontalBehaviour != 1) {
                        if (horizontalBehaviour == 3 && verticalBehaviour == 3) {
                            if (widget.s == 0) {
                                widget.s = 3;
                            }
                            if (widget.t == 0) {
                                widget.t = 3;
                            }
                        }
                    } else {
                        widget.t = 3;
                    }
                }
                // Match type 1 needs both anchors of the axis set. Otherwise the axis is treated
                // as behaviour 2 for this pass only.
                if (horizontalBehaviour == 3 && widget.s == 1 && (widget.K.f == null || widget.M.f == null)) {
                    horizontalBehaviour = 2;
                }
                if (verticalBehaviour == 3 && widget.t == 1 && (widget.L.f == null || widget.N.f == null)) {
                    verticalBehaviour = 2;
                }
                p_2 horizontalRun = widget.d;
                horizontalRun.d = horizontalBehaviour;
                int horizontalMatchType = widget.s;
                horizontalRun.a = horizontalMatchType;
                p_2 verticalRun = widget.e;
                verticalRun.d = verticalBehaviour;
                int verticalMatchType = widget.t;
                verticalRun.a = verticalMatchType;
                int height;
                sizes: {
                    if (horizontalBehaviour != 4 && horizontalBehaviour != 1 && horizontalBehaviour != 2
                            || verticalBehaviour != 4 && verticalBehaviour != 1 && verticalBehaviour != 2) {
                        if (horizontalBehaviour == 3 && (verticalBehaviour == 2 || verticalBehaviour == 1)) {
                            if (horizontalMatchType == 3) {
                                if (verticalBehaviour == 2) {
                                    // The widget is measured first so that widget.i() returns a
                                    // real height.
                                    f(widget, 2, 0, 2, 0);
                                }
                                height = widget.i();
                                // +0.5 rounds to the nearest pixel. For example, height 100 with Z
                                // 1.5 gives width 150.
                                width = (int) (height * widget.Z + 0.5F);
                                horizontalBehaviour = 1;
                                verticalBehaviour = 1;
                                break sizes;
                            }
                            if (horizontalMatchType == 1) {
                                f(widget, 2, 0, verticalBehaviour, 0);
                                widget.d.e.m = widget.o();
                                // Only a provisional width is stored in m. The widget stays
                                // unmeasured.
                                continue;
                            }
                            if (horizontalMatchType == 2) {
                                int parentBehaviour = container.V[0];
                                if (parentBehaviour == 1 || parentBehaviour == 4) {
                                    // For example, percent 0.5 of a 301-wide container gives
                                    // (int)(150.5 + 0.5) = 151.
                                    width = (int) (horizontalPercent * container.o() + 0.5F);
                                    height = widget.i();
                                    fallbackBehaviour = 1;
                                    horizontalBehaviour = fallbackBehaviour;
                                    break sizes;
                                }
                            } else {
                                q.c[] anchors = widget.S;
                                if (anchors[0].f == null || anchors[1].f == null) {
                                    height = 0;
                                    horizontalBehaviour = fallbackBehaviour;
                                    break sizes;
                                }
                            }
                        }
                        if (verticalBehaviour == 3 && (horizontalBehaviour == 2 || horizontalBehaviour == 1)) {
                            if (verticalMatchType == 3) {
                                if (horizontalBehaviour == 2) {
                                    f(widget, 2, 0, 2, 0);
                                }
                                width = widget.o();
                                float ratio = widget.Z;
                                // An a0_3 of -1 inverts the ratio. Width 200 with Z 2 then gives
                                // height 100 instead of 400.
                                if (widget.a0_3 == -1) {
                                    ratio = 1.0F / ratio;
                                }
                                height = (int) (width * ratio + 0.5F);
                                horizontalBehaviour = 1;
                                verticalBehaviour = 1;
                                break sizes;
                            }
                            if (verticalMatchType == 1) {
                                f(widget, horizontalBehaviour, 0, 2, 0);
                                widget.e.e.m = widget.i();
                                continue;
                            }
                            if (verticalMatchType == 2) {
                                int parentBehaviour = container.V[1];
                                if (parentBehaviour == 1 || parentBehaviour == 4) {
                                    width = widget.o();
                                    height = (int) (verticalPercent * container.i() + 0.5F);
                                    verticalBehaviour = 1;
                                    break sizes;
                                }
                            } else {
                                q.c[] anchors = widget.S;
                                if (anchors[2].f == null || anchors[3].f == null) {
                                    height = 0;
                                    horizontalBehaviour = fallbackBehaviour;
                                    break sizes;
                                }
                            }
                        }
                        // Past this point, both behaviours are 3.
                        if (horizontalBehaviour != 3 || verticalBehaviour != 3) {
                            continue;
                        }
                        if (horizontalMatchType == 1 || verticalMatchType == 1) {
                            f(widget, 2, 0, 2, 0);
                            widget.d.e.m = widget.o();
                            widget.e.e.m = widget.i();
                            continue;
                        }
                        int[] parentBehaviours;
                        // Percent sizing on both axes applies only when both types are 2 and both
                        // container behaviours are 1.
                        if (verticalMatchType != 2 || horizontalMatchType != 2 || (parentBehaviours = container.V)[0] != 1 || parentBehaviours[1] != 1) {
                            continue;
                        }
                        width = (int) (horizontalPercent * container.o() + 0.5F);
                        height = (int) (verticalPercent * container.i() + 0.5F);
                        horizontalBehaviour = 1;
                        verticalBehaviour = 1;
                    } else {
                        width = widget.o();
                        if (horizontalBehaviour == 4) {
                            // For example, a container 500 wide with K.g 16 and M.g 24 gives 460.
                            width = container.o() - widget.K.g - widget.M.g;
                            horizontalBehaviour = 1;
                        }
                        height = widget.i();
                        if (verticalBehaviour == 4) {
                            height = container.i() - widget.L.g - widget.N.g;
                            verticalBehaviour = 1;
                        }
                    }
                }
                f(widget, horizontalBehaviour, width, verticalBehaviour, height);
                widget.d.e.d(widget.o());
                widget.e.e.d(widget.i());
            }
            widget.a = true;
        }
    }

    // Rebuilds the list of runs from the container's widgets and groups them again
    public final void c() {
        ArrayList<p_2> runs = e;
        runs.clear();
        // The container's own runs go through f() before being added back first.
        d.d.f();
        d.e.f();
        runs.add(d.d);
        runs.add(d.e);
        HashSet chainRuns = null;
        for (q.d_2 widget : d.s0) {
            p_2 run;
            if (widget instanceof q.f_2) {
                // A q.f_2 widget contributes only its j_2 run, never its own d and e runs.
                run = new j_2(widget);
            } else {
                // When v() is true, the widget's run is kept in widget.b and reused on later
                // rebuilds; it replaces the widget's d run. These runs are appended after all
                // others, in HashSet order, which Java does not fix.
                if (widget.v()) {
                    if (widget.b == null) {
                        widget.b = new c(0, widget);
                    }
                    if (chainRuns == null) {
                        chainRuns = new HashSet<>();
                    }
                    chainRuns.add(widget.b);
                } else {
                    runs.add(widget.d);
                }
                if (widget.w()) {
                    if (widget.c_3 == null) {
                        widget.c_3 = new c(1, widget);
                    }
                    if (chainRuns == null) {
                        chainRuns = new HashSet<>();
                    }
                    chainRuns.add(widget.c_3);
                } else {
                    runs.add(widget.e);
                }
                // Only q.h_2 widgets add a k_2 run. Every other widget moves on here.
                if (!(widget instanceof q.h_2)) {
                    continue;
                }
                run = new k_2(widget);
            }
            runs.add(run);
        }
        if (chainRuns != null) {
            runs.addAll(chainRuns);
        }
        // Every run goes through f() before any run goes through d(), so no d() call meets a run
        // that has not yet been through f() in this pass.
        for (p_2 run : runs) {
            run.f();
        }
        for (p_2 run : runs) {
            // Runs whose widget is the container skip d().
            if (run.b == d) {
                continue;
            }
            run.d();
        }
        h.clear();
        e(a.d, 0, h);
        e(a.e, 1, h);
        b = false;
    }

    // Returns the largest size needed by the groups of the given orientation
    public final int d(q.e_2 container, int orientation) {
        int count = this.h.size();
        long wrapSize = 0L;
        long groupSize = 0L;
        int index = 0;
        while (index < count) {
            m_2 group = this.h.get(index);
            p_2 firstRun = group.a;
            // A group counts for this orientation if its first run is a c whose f equals the
            // orientation. Otherwise it must be an l_2 for 0 or an n_2 for 1. Groups that fail the
            // test add 0.
            if (firstRun instanceof c ? ((c) firstRun).f == orientation : orientation == 0 ? firstRun instanceof l_2 : firstRun instanceof n_2) {
                f_2 containerStart = (orientation == 0 ? container.d : container.e).h;
                f_2 containerEnd = (orientation == 0 ? container.d : container.e).i;
                boolean startSide = firstRun.h.l.contains(containerStart);
                boolean endSide = group.a.i.l.contains(containerEnd);
                long dimension = group.a.j();
                if (startSide && endSide) {
                    long maxStart = m_2.b(group.a.h, 0L);
                    long minEnd = m_2.a(group.a.i, 0L);
                    long endGap = maxStart - dimension;
                    p_2 run = group.a;
                    int endMargin = run.i.f;
                    if (endGap >= -endMargin) {
                        endGap += (long) endMargin;
                    }
                    long startSpace = -minEnd - dimension;
                    long startMargin = run.h.f;
                    long startGap = startSpace - startMargin;
                    if (startGap >= startMargin) {
                        startGap -= startMargin;
                    }
                    q.d_2 widget = run.b;
                    float bias;
                    if (orientation == 0) {
                        bias = widget.g0;
                    } else if (orientation == 1) {
                        bias = widget.h0;
                    } else {
                        bias = -1.0F;
                    }
                    // A bias of 0 or below gives a gap of 0. For example, with bias 0.5 and both
                    // gaps 10, gap = 20 + 20 = 40, and runSize is 20 + dimension + 20.
                    float gap = bias > 0.0F ? (long) (endGap / (1.0F - bias) + startGap / bias) : 0L;
                    long biasedGap = (long) (gap * bias + 0.5F);
                    long runSize = biasedGap + dimension + (long) ((1.0F - bias) * gap + 0.5F);
                    p_2 biasedRun = group.a;
                    groupSize = biasedRun.h.f + runSize - biasedRun.i.f;
                } else {
                    p_2 run = group.a;
                    long startSize;
                    long endSize;
                    if (startSide) {
                        f_2 startNode = run.h;
                        startSize = m_2.b(startNode, startNode.f);
                        endSize = group.a.h.f + dimension;
                        groupSize = Math.max(startSize, endSize);
                    } else if (!endSide) {
                        long startMargin = run.h.f;
                        groupSize = run.j() + startMargin - group.a.i.f;
                    } else {
                        f_2 endNode = run.i;
                        long minEnd = m_2.a(endNode, endNode.f);
                        endSize = -group.a.i.f + dimension;
                        startSize = -minEnd;
                        groupSize = Math.max(startSize, endSize);
                    }
                }
            }
            wrapSize = Math.max(wrapSize, groupSize);
            index++;
            groupSize = 0L;
        }
        return (int) wrapSize;
    }

    // Measures the widget through the measurer and applies the measured size and baseline
    public final void f(q.d_2 widget, int horizontalBehaviour, int horizontalDimension, int verticalBehaviour, int verticalDimension) {
        // g is shared, so the results must be read right after the measurer call, before the next
        // call to f.
        b_2.a_2 measure = g;
        measure.a = horizontalBehaviour;
        measure.b = verticalBehaviour;
        measure.c = horizontalDimension;
        measure.d = verticalDimension;
        ((ConstraintLayout.b_2) f).b(widget, measure);
        widget.K(g.e);
        widget.H(g.f);
        b_2.a_2 result = g;
        widget.F = result.h;
        // This replaces the value F took from h. d0 receives the baseline g, and F is true only
        // when it is positive.
        widget.F = (widget.d0 = result.g) > 0;
    }

    // Measures the widgets not yet measured whose dimensions have been resolved
    public final void g() {
        for (q.d_2 widget : a.s0) {
            // Widgets already measured by b() or an earlier pass are skipped.
            if (widget.a) {
                continue;
            }
            int[] behaviours = widget.V;
            int verticalWrap = 0;
            int horizontalBehaviour = behaviours[0];
            int verticalBehaviour = behaviours[1];
            int horizontalMatchType = widget.s;
            int verticalMatchType = widget.t;
            // An axis wraps when its behaviour is 2, or 3 with match type 1.
            int horizontalWrap = horizontalBehaviour != 2 && (horizontalBehaviour != 3 || horizontalMatchType != 1) ? 0 : 1;
            if (verticalBehaviour == 2 || verticalBehaviour == 3 && verticalMatchType == 1) {
                verticalWrap = 1;
            }
            f_2 horizontalDimension = widget.d.e;
            boolean horizontalResolved = horizontalDimension.j;
            f_2 verticalDimension = widget.e.e;
            boolean verticalResolved = verticalDimension.j;
            if (horizontalResolved && verticalResolved) {
                f(widget, 1, horizontalDimension.g, 1, verticalDimension.g);
                widget.a = true;
            } else {
                g_2 dimension;
                int value;
                if (horizontalResolved && verticalWrap != 0) {
                    f(widget, 1, horizontalDimension.g, 2, verticalDimension.g);
                    dimension = widget.e.e;
                    value = widget.i();
                    // With behaviour 3, the measured size becomes only the hint m and the widget
                    // stays unmeasured. Otherwise the size is resolved and the widget is done.
                    if (verticalBehaviour != 3) {
                        dimension.d(value);
                        widget.a = true;
                    } else {
                        dimension.m = value;
                    }
                } else if (verticalResolved && horizontalWrap != 0) {
                    f(widget, 2, horizontalDimension.g, 1, verticalDimension.g);
                    dimension = widget.d.e;
                    value = widget.o();
                    if (horizontalBehaviour != 3) {
                        dimension.d(value);
                        widget.a = true;
                    } else {
                        dimension.m = value;
                    }
                }
            }
            // The baseline is resolved only for finished widgets, using the d0 set by f.
            if (widget.a) {
                g_2 baseline = widget.e.l;
                if (baseline != null) {
                    baseline.d(widget.d0);
                }
            }
        }
    }

    /**
     * a and d both refer to the container. f stays null until it is assigned.
     */
    public e_2(q.e_2 container) {
        new ArrayList<>();
        f = null;
        g = new b_2.a_2();
        h = new ArrayList<>();
        a = container;
        d = container;
    }

    // Starts a group search from every node that depends on the run
    public final void e(p_2 run, int orientation, ArrayList<m_2> groups) {
        for (d_2 dependency : (ArrayList<d_2>) run.h.k) {
            if (dependency instanceof f_2) {
                a((f_2) dependency, orientation, 0, groups, null);
                continue;
            }
            if (dependency instanceof p_2) {
                a(((p_2) dependency).h, orientation, 0, groups, null);
            }
        }
        for (d_2 dependency : (ArrayList<d_2>) run.i.k) {
            if (dependency instanceof f_2) {
                a((f_2) dependency, orientation, 1, groups, null);
                continue;
            }
            if (dependency instanceof p_2) {
                a(((p_2) dependency).i, orientation, 1, groups, null);
            }
        }
        if (orientation == 1) {
            for (d_2 dependency : (ArrayList<d_2>) ((n_2) run).k.k) {
                if (dependency instanceof f_2) {
                    a((f_2) dependency, orientation, 2, groups, null);
                }
            }
        }
    }
}
