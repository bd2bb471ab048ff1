/*
 * Lets a core layouter treat fixed group nodes as single nodes, then puts each group's contents
 * back at the same offset from the group. prepareFixedGroups walks the group tree, redirects edges
 * that cross a fixed group's border onto the group node, records each group's content offset,
 * hides the group contents, and either removes or filters the grouping data providers.
 * restoreFixedGroups reverses these steps and moves the contents to the group's new position.
 * doLayout and canLayout run the core layouter between these two calls. The instance fields carry
 * the state from prepare to restore, so each prepare must be followed by one restore before the
 * next prepare. layoutState then decides whether the re-attached edges have their paths reset, are
 * routed by the lazily built core stage, or have their weakly constrained ends reset.
 */
package app.layout.grouping;

import app.base.GraphHider;
import app.base.PredicateAdapter;
import app.geom.Point2;
import app.layout.AbstractLayoutStage;
import app.layout.LayoutGraph;
import app.layout.LayoutTool;
import app.layout.Layouter;
import app.layout.PortConstraint;
import app.layout.PortConstraintKeys;
import app.layout.SweepCache;
import app.layout.router.EdgeRouter;
import app.list.Config;
import app.list.Cursor2;
import app.list.Document2;
import app.list.EdgeMap;
import app.list.ElementId;
import app.list.NodeIterator;
import app.list.NodeList3;
import app.list.Predicate;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FixedGroupLayoutStage extends AbstractLayoutStage {
   /**
    * Values of layoutState read by restoreFixedGroups: STATE_NONE resets the ends of re-attached
    * edges that lack a strong port constraint, STATE_FIXED routes the re-attached edges with the
    * core stage, and STATE_ROUTED resets their paths; any other value only re-attaches the edges.
    */
   public static final byte STATE_NONE = 0;
   public static final byte STATE_FIXED = 3;
   public static final byte STATE_ROUTED = 4;
   private byte layoutState = STATE_NONE;
   /**
    * Maps each redirected edge to the target it had before prepareFixedGroups moved its target
    * onto a fixed group; restoreFixedGroups walks the keys to re-attach the edges and then sets
    * the field to null.
    */
   private Map originalTargets;
   /**
    * Maps an edge to the source it had before the group replaced it. It is filled and cleared
    * together with originalTargets.
    */
   private Map originalSources;
   /**
    * For each fixed group, the offset of its contents' bounding box from the group's own position;
    * it is recorded during prepare and used during restore to put the contents back at that
    * offset.
    */
   private Map groupOffsets;
   /**
    * Hides the descendants of fixed groups between prepare and restore; restore unhides them all
    * and then drops the hider.
    */
   private GraphHider hider;
   /**
    * Built lazily by getCoreStage and run only in STATE_FIXED, to route the re-attached edges.
    */
   private Layouter coreStage;
   /**
    * Grouping providers saved by prepareFixedGroups before it removes or replaces them;
    * restoreFixedGroups puts back each non-null one and clears the field, so a second restore does
    * not add them again.
    */
   private Predicate savedGroupData;
   private Predicate savedGroupNodes;
   private Predicate savedGroupAux;
   /**
    * Key of an optional graph data provider that marks which group nodes are fixed; without such a
    * provider, every group node is treated as fixed.
    */
   public static final Object fixedGroupNodesKey = "y.layout.grouping.FixedGroupLayoutStage.FIXED_GROUP_NODES_DPKEY";
   /**
    * Selection key under which restore publishes the changed edges; the router built by
    * createCoreStage routes only the edges selected through this key.
    */
   public static final Object interEdgesKey = "y.layout.grouping.FixedGroupLayoutStage.INTER_EDGES_DPKEY";
   public static int depth;

   public FixedGroupLayoutStage() {
   }

   public FixedGroupLayoutStage(Layouter coreLayouter) {
      super(coreLayouter);
   }

   public void setLayoutState(byte layoutState) {
      this.layoutState = layoutState;
   }

   public byte getLayoutState() {
      return this.layoutState;
   }

   public void setCoreStage(Layouter coreStage) {
      this.coreStage = coreStage;
   }

   /**
    * Returns the stage set through setCoreStage; if none was set, builds the default stage on the
    * first call and keeps it for later calls.
    */
   public Layouter getCoreStage() {
      Layouter stage = this.coreStage;
      if (!GroupingSupport.altMode) {
         if (stage != null) {
            return this.coreStage;
         }

         this.coreStage = this.createCoreStage();
      }

      return this.coreStage;
   }

   private Layouter createCoreStage() {
      // A polyline router limited to the edges selected under interEdgesKey, with a minimum
      // distance of 4, no grid and a spacing ratio of 0.8.
      EdgeRouter router = new EdgeRouter();
      router.setSelectionKey(interEdgesKey);
      router.setScope(EdgeRouter.ROUTE_SELECTED_EDGES);
      router.setPolylineRouting(true);
      router.setMinimumDistance(4);
      router.setGridSpacing(0);
      router.setSpacingRatio(0.8D);
      router.setGridRouting(false);
      // With fixed groups disabled, the inner stage's save step hides only those group nodes whose
      // PARENT_KEY value matches some node's id.
      InnerLayoutStage innerStage = new InnerLayoutStage();
      innerStage.setFixedGroupsEnabled(false);
      return new SweepCache(innerStage, router);
   }

   /**
    * The core layouter is asked about the reduced graph, and the graph is restored before
    * returning; with no core layouter the answer is true and the graph is not touched.
    */
   public boolean canLayout(LayoutGraph graph) {
      Layouter core = this.getCoreLayouter();
      if (!GroupingSupport.altMode) {
         if (core == null) {
            return true;
         }

         this.prepareFixedGroups(graph);
         core = this.getCoreLayouter();
      }

      boolean canLayout = core.canLayout(graph);
      this.restoreFixedGroups(graph);
      return canLayout;
   }

   /**
    * With no core layouter nothing happens. The catch restores the graph before rethrowing, so a
    * failed core layout still gets its edges, hidden nodes and providers put back; on success,
    * restore runs once after the try.
    */
   public void doLayout(LayoutGraph graph) {
      FixedGroupLayoutStage stage = this;
      if (!GroupingSupport.altMode) {
         if (this.getCoreLayouter() == null) {
            return;
         }

         this.prepareFixedGroups(graph);

         try {
            this.doLayoutCore(graph);
            stage = this;
         } catch (Throwable e) {
            this.restoreFixedGroups(graph);
            throw e;
         }
      }

      stage.restoreFixedGroups(graph);
   }

   // Redirects the edges crossing the border of fixed groups to the group nodes and hides the contents of those groups.
   void prepareFixedGroups(final LayoutGraph graph) {
      boolean altMode = GroupingSupport.altMode;
      boolean breakMode = GroupingSupport.breakMode;
      // New state for this round; restoreFixedGroups works on these same maps and this hider and
      // clears them at the end.
      this.hider = new GraphHider(graph);
      this.originalSources = new HashMap();
      this.originalTargets = new HashMap();
      this.groupOffsets = new HashMap();
      final GroupingSupport grouping = new GroupingSupport(graph);
      final Predicate fixedProvider = graph.getDataProvider(fixedGroupNodesKey);
      Predicate provider = fixedProvider;
      // With no fixed-group provider, every group counts as fixed.
      if (!altMode) {
         provider = provider != null ? fixedProvider : new PredicateAdapter() {
            public Object get(Object item) {
               return Boolean.TRUE;
            }

            public boolean getBool(Object item) {
               return true;
            }
         };
      }

      final Predicate isFixed = provider;
      // A one-element array, so the anonymous visitor can clear the flag; it stays true only if
      // every group offered by the traversal is fixed.
      final boolean[] hasFixedGroupsOnly = new boolean[]{true};
      final NodeList3 fixedGroups = new NodeList3();
      this.traverseGroups(grouping, new GroupVisitor() {
         // A fixed group is recorded for hiding and accepted, so traverseGroups visits it and does
         // not descend into it. A rejected group clears hasFixedGroupsOnly, and its children are
         // examined instead, so only the outermost fixed groups are recorded.
         public boolean shouldVisit(Document2 group) {
            boolean fixed = isFixed.getBool(group);
            if (!GroupingSupport.altMode) {
               if (fixed) {
                  fixedGroups.add(group);
                  return true;
               }

               hasFixedGroupsOnly[0] = false;
               fixed = false;
            }

            return fixed;
         }

         public void visitGroup(Document2 group) {
            boolean altMode = GroupingSupport.altMode;
            boolean breakMode = GroupingSupport.breakMode;
            // First redirects the edges GroupingSupport lists as incoming to the group, then its
            // outgoing edges, and last records the content offset.
            Cursor2 edges = grouping.getIncomingEdges(group).edges();
            while (true) {
               Cursor2 current = null;
               int phase;
               if (edges.ok()) {
                  current = edges;
                  phase = 0;
               } else {
                  phase = 1;
               }

               while (true) {
                  ElementId edge = null;
                  Document2 endNode = null;
                  Document2 groupNode = null;
                  int step;
                  if (phase != 0) {
                     current = grouping.getOutgoingEdges(group).edges();
                     if (altMode) {
                        phase = 0;
                        continue;
                     }

                     edges = current;
                     step = 0;
                  } else {
                     edge = current.edge();
                     endNode = edge.target();
                     groupNode = group;
                     if (!breakMode) {
                        // An edge that already ends at the group is left alone and not recorded,
                        // so restore never changes it.
                        if (endNode != groupNode) {
                           originalTargets.put(edge, edge.target());
                           // The relative target point is read before changeEdge and written back
                           // after it, so the edge keeps the same port offset at its new end.
                           Point2 targetPoint = graph.getTargetPointRel(edge);
                           graph.changeEdge(edge, edge.source(), group);
                           graph.setTargetPointRel(edge, targetPoint);
                        }

                        edges.next();
                        if (breakMode) {
                           phase = 1;
                           continue;
                        }

                        break;
                     }

                     step = 1;
                  }

                  while (true) {
                     if (step != 0) {
                        // Same for outgoing edges, keyed in originalSources with their original source.
                        if (endNode != groupNode) {
                           originalSources.put(edge, edge.source());
                           Point2 sourcePoint = graph.getSourcePointRel(edge);
                           graph.changeEdge(edge, group, edge.target());
                           graph.setSourcePointRel(edge, sourcePoint);
                        }

                        edges.next();
                        if (!breakMode) {
                           step = 0;
                           continue;
                        }
                     } else if (edges.ok()) {
                        edge = edges.edge();
                        endNode = edge.source();
                        groupNode = group;
                        step = 1;
                        continue;
                     }

                     break;
                  }

                  // Offset of the content box from the group position. Example: a group at (100,
                  // 50) whose descendants' box starts at (110, 70) gets the offset (10, 20).
                  NodeList3 descendants = grouping.getDescendants(group);
                  Rectangle2D bounds = LayoutTool.getBoundingBox(graph, descendants.nodes());
                  Point2 offset = new Point2(bounds.getX() - graph.getX(group), bounds.getY() - graph.getY(group));
                  groupOffsets.put(group, offset);
                  return;
               }
            }
         }
      });
      // Collects the descendants of every recorded fixed group; these are the nodes hidden from
      // the core layouter.
      NodeList3 hiddenNodes = new NodeList3();
      NodeIterator cursor = fixedGroups.nodes();
      boolean hasNext = false;
      int pass;

      collect:
      while (true) {
         if (cursor.ok()) {
            hiddenNodes.addAll(grouping.getDescendants(cursor.node()));
            cursor.next();
            hasNext = breakMode;
            do {
               if (altMode) {
                  pass = 1;
                  break collect;
               }

               if (hasNext) {
                  pass = 0;
                  break collect;
               }

               if (!breakMode) {
                  continue collect;
               }

               hasNext = Config.breakMode;
            } while (altMode);

            if (!altMode) {
               hasNext = !hasNext;
            }

            Config.breakMode = hasNext;
         }

         // Hides each collected node in turn; once the cursor is exhausted, it moves on to saving
         // the grouping providers.
         cursor = hiddenNodes.nodes();
         pass = 0;
         break;
      }

      hide:
      while (true) {
         if (pass != 0) {
            FixedGroupLayoutStage stage = null;
            int step;
            if (hasNext) {
               stage = this;
               step = 0;
            } else {
               step = 1;
            }

            boolean fixedOnly;
            while (true) {
               if (step != 0) {
                  // The GroupingSupport built for this pass is no longer needed. All three
                  // providers are read before any of them is removed or replaced, so restore can
                  // put back the originals.
                  grouping.dispose();
                  this.savedGroupData = graph.getDataProvider(GroupingKeys.GROUP_KEY);
                  this.savedGroupNodes = graph.getDataProvider(GroupingKeys.PARENT_KEY);
                  stage = this;
                  if (altMode) {
                     step = 0;
                     continue;
                  }

                  stage.savedGroupAux = graph.getDataProvider(GroupingKeys.NODE_ID_KEY);
               } else {
                  stage.hider.hide(cursor.node());
                  cursor.next();
                  fixedOnly = breakMode;
                  if (altMode) {
                     break;
                  }

                  if (!fixedOnly) {
                     if (breakMode) {
                        step = 1;
                        continue;
                     }

                     pass = 0;
                     continue hide;
                  }
               }

               // This flag decides how grouping is presented to the core layouter.
               fixedOnly = hasFixedGroupsOnly[0];
               break;
            }

            restore:
            {
               wrap:
               {
                  if (!altMode) {
                     if (!fixedOnly) {
                        break wrap;
                     }

                     // When every group is fixed, all three grouping providers are removed, so the
                     // core layouter sees a graph with no grouping at all.
                     graph.removeDataProvider(GroupingKeys.GROUP_KEY);
                     graph.removeDataProvider(GroupingKeys.PARENT_KEY);
                     graph.removeDataProvider(GroupingKeys.NODE_ID_KEY);
                     fixedOnly = breakMode;
                  }

                  if (!fixedOnly) {
                     break restore;
                  }
               }

               // fixed groups no longer count as group nodes for the core layouter
               if (this.savedGroupData != null) {
                  // Otherwise GROUP_KEY is replaced by a filter over the saved provider, while
                  // PARENT_KEY and NODE_ID_KEY stay as they were.
                  graph.addDataProvider(GroupingKeys.GROUP_KEY, new PredicateAdapter() {
                     private final Predicate savedFilter = FixedGroupLayoutStage.this.savedGroupData;

                     public Object get(Object item) {
                        return this.getBool(item) ? Boolean.TRUE : Boolean.FALSE;
                     }

                     // Returns true only for a node the saved provider marks as a group and the
                     // fixed predicate does not mark as fixed: a fixed group reads false, a
                     // non-fixed group reads true, and a non-group reads false.
                     public boolean getBool(Object item) {
                        boolean altMode = GroupingSupport.altMode;
                        boolean isGroup = this.savedFilter.getBool(item);
                        if (!altMode) {
                           if (!isGroup) {
                              return false;
                           }

                           isGroup = isFixed.getBool(item);
                        }

                        if (altMode) {
                           return isGroup;
                        }

                        if (!isGroup) {
                           return true;
                        }

                        return false;
                     }
                  });
               }
            }

            if (altMode) {
               Config.altMode = !Config.altMode;
            }

            return;
         }

         hasNext = cursor.ok();
         pass = 1;
      }
   }

   // Undoes prepareFixedGroups and treats the changed edges according to the layout state.
   void restoreFixedGroups(final LayoutGraph graph) {
      boolean altMode = GroupingSupport.altMode;
      int breakMode = GroupingSupport.breakMode ? 1 : 0;
      // Puts back the grouping providers saved by prepare, each only if it was present, and clears
      // the fields; re-adding GROUP_KEY this way replaces the filtering adapter when one was
      // installed.
      Predicate saved = this.savedGroupData;
      if (!altMode) {
         if (saved != null) {
            graph.addDataProvider(GroupingKeys.GROUP_KEY, this.savedGroupData);
            this.savedGroupData = null;
         }

         saved = this.savedGroupNodes;
      }

      FixedGroupLayoutStage stage;
      aux:
      {
         if (!altMode) {
            if (saved != null) {
               graph.addDataProvider(GroupingKeys.PARENT_KEY, this.savedGroupNodes);
               this.savedGroupNodes = null;
            }

            stage = this;
            if (altMode) {
               break aux;
            }

            saved = stage.savedGroupAux;
         }

         if (saved != null) {
            graph.addDataProvider(GroupingKeys.NODE_ID_KEY, this.savedGroupAux);
            this.savedGroupAux = null;
         }

         stage = this;
      }

      // Brings back the hidden contents of the fixed groups before their positions are corrected.
      stage.hider.unhideAll();
      final GroupingSupport grouping = new GroupingSupport(graph);
      // The fixed predicate is read from the graph again with the same default, so, as long as the
      // fixedGroupNodesKey provider gives the same answers, the traversal reaches the groups whose
      // offsets prepare stored.
      this.traverseGroups(grouping, new GroupVisitor() {
         private final Predicate filter;

         {
            Predicate fixedProvider = graph.getDataProvider(FixedGroupLayoutStage.fixedGroupNodesKey);
            Predicate provider = fixedProvider;
            if (!GroupingSupport.altMode) {
               provider = provider != null ? fixedProvider : new PredicateAdapter() {
                  public Object get(Object item) {
                     return Boolean.TRUE;
                  }

                  public boolean getBool(Object item) {
                     return true;
                  }
               };
            }

            this.filter = provider;
         }

         public boolean shouldVisit(Document2 group) {
            return this.filter.getBool(group);
         }

         public void visitGroup(Document2 group) {
            NodeList3 descendants = grouping.getDescendants(group);
            Point2 offset = (Point2)groupOffsets.get(group);
            Rectangle2D bounds = LayoutTool.getBoundingBox(graph, descendants.nodes());
            // Moves all descendants so their box lands at the group's new position plus the stored
            // offset. Example: with offset (10, 20), the box still at (110, 70) and the group
            // moved to (300, 200), the move is (200, 150), which puts the box at (310, 220).
            LayoutTool.moveNodes(graph, descendants.nodes(), graph.getX(group) + offset.x - bounds.getX(), graph.getY(group) + offset.y - bounds.getY());
         }
      });
      // Flags each edge re-attached below; in STATE_FIXED this map becomes the router's selection,
      // and in STATE_ROUTED it picks out the paths to reset.
      EdgeMap changedEdges = graph.createEdgeMap();
      // Re-attaches each redirected edge to its original source, keeping the relative source point
      // across changeEdge as prepare did.
      Object entries = this.originalSources.keySet().iterator();
      while (true) {
         Object key = null;
         int phase;
         if (((Iterator)entries).hasNext()) {
            key = ((Iterator)entries).next();
            phase = 0;
         } else {
            phase = 1;
         }

         while (true) {
            int hasMore = 0;
            int step;
            if (phase != 0) {
               // After the sources, the recorded targets are restored in the same way. An edge
               // recorded in both maps is restored at both ends.
               key = this.originalTargets.keySet().iterator();
               if (altMode) {
                  phase = 0;
                  continue;
               }

               entries = key;
               step = 0;
            } else {
               ElementId edge = (ElementId)key;
               Point2 sourcePoint = graph.getSourcePointRel(edge);
               graph.changeEdge(edge, (Document2)this.originalSources.get(edge), edge.target());
               graph.setSourcePointRel(edge, sourcePoint);
               changedEdges.setBool(edge, true);
               hasMore = breakMode;
               if (!altMode) {
                  if (hasMore == 0) {
                     if (breakMode != 0) {
                        phase = 1;
                        continue;
                     }

                     break;
                  }

                  step = 0;
               } else {
                  step = 1;
               }
            }

            while (true) {
               if (step != 0) {
                  int flag;
                  flagCheck:
                  {
                     cleanup:
                     {
                        FixedGroupLayoutStage owner;
                        layoutDone:
                        {
                           int state;
                           checkNone:
                           {
                              int expected;
                              checkRouted:
                              {
                                 readState:
                                 {
                                    checkReset:
                                    {
                                       if (hasMore != 0) {
                                          ElementId edge = (ElementId)((Iterator)entries).next();
                                          Point2 targetPoint = graph.getTargetPointRel(edge);
                                          graph.changeEdge(edge, edge.source(), (Document2)this.originalTargets.get(edge));
                                          graph.setTargetPointRel(edge, targetPoint);
                                          changedEdges.setBool(edge, true);
                                          state = breakMode;
                                          if (altMode) {
                                             break readState;
                                          }

                                          if (state != 0) {
                                             break checkReset;
                                          }

                                          if (breakMode == 0) {
                                             step = 0;
                                             continue;
                                          }
                                       }

                                       // With all edges re-attached, layoutState picks the
                                       // follow-up: STATE_ROUTED is tested first, then
                                       // STATE_FIXED, then STATE_NONE.
                                       state = this.layoutState;
                                       expected = STATE_ROUTED;
                                       if (altMode || altMode) {
                                          break checkRouted;
                                       }

                                       if (state == expected) {
                                          // Walks all edges of the graph and resets the path only
                                          // of those flagged in changedEdges.
                                          Cursor2 edges = graph.edges();
                                          while (edges.ok()) {
                                             ElementId edge = edges.edge();
                                             flag = breakMode;
                                             if (altMode || altMode) {
                                                break flagCheck;
                                             }

                                             if (flag != 0) {
                                                break cleanup;
                                             }

                                             if (changedEdges.getBool(edge)) {
                                                LayoutTool.resetPath(graph, edge);
                                             }

                                             edges.next();
                                          }

                                          break layoutDone;
                                       }
                                    }

                                    state = this.layoutState;
                                 }

                                 if (altMode) {
                                    break checkNone;
                                 }

                                 expected = STATE_FIXED;
                              }

                              if (state == expected) {
                                 // route the changed edges with the core stage
                                 Object selectionKey = interEdgesKey;
                                 // A provider already registered under interEdgesKey is set aside
                                 // and put back after routing; if there was none, the key is
                                 // simply removed again.
                                 Predicate previous = graph.getDataProvider(selectionKey);
                                 graph.addDataProvider(selectionKey, changedEdges);
                                 // If no stage was set, getCoreStage builds the default router
                                 // stage, which routes only the edges selected under
                                 // interEdgesKey, that is, the re-attached ones.
                                 this.getCoreStage().doLayout(graph);
                                 if (!altMode) {
                                    if (previous == null) {
                                       graph.removeDataProvider(selectionKey);
                                       if (altMode) {
                                          owner = this;
                                          owner.groupOffsets = null;
                                          break cleanup;
                                       }

                                       if (breakMode == 0) {
                                          break layoutDone;
                                       }
                                    }

                                    graph.addDataProvider(selectionKey, previous);
                                 }

                                 break layoutDone;
                              }

                              owner = this;
                              if (altMode) {
                                 owner.groupOffsets = null;
                                 break cleanup;
                              }

                              state = owner.layoutState;
                           }

                           if (state == STATE_NONE) {
                              // ports without a strong constraint are reset
                              Object portConstraints = graph.getDataProvider(PortConstraintKeys.SOURCE_KEY);
                              // Source ends are checked against the SOURCE_KEY port constraints:
                              // an edge with a strong constraint keeps its source point, and every
                              // other edge gets its relative source point set to the origin.
                              Iterator sourceIterator = this.originalSources.keySet().iterator();

                              sources:
                              while (true) {
                                 Object item = null;
                                 int exhausted;
                                 if (sourceIterator.hasNext()) {
                                    item = sourceIterator.next();
                                    exhausted = 0;
                                 } else {
                                    exhausted = 1;
                                 }

                                 while (true) {
                                    targets:
                                    {
                                       if (exhausted == 0) {
                                          ElementId edge = (ElementId)item;
                                          int strong = this.hasStrongPortConstraint(edge, (Predicate)portConstraints) ? 1 : 0;
                                          if (!altMode) {
                                             if (strong != 0) {
                                                break;
                                             }

                                             graph.setSourcePointRel(edge, Point2.ORIGIN);
                                             strong = breakMode;
                                          }

                                          if (!altMode) {
                                             if (strong != 0) {
                                                break targets;
                                             }

                                             strong = breakMode;
                                          }

                                          if (strong != 0) {
                                             exhausted = 1;
                                             continue;
                                          }

                                          break;
                                       }

                                       // After the sources, the TARGET_KEY constraints are fetched
                                       // and the same reset is applied to the target ends of the
                                       // edges recorded in originalTargets.
                                       item = graph.getDataProvider(PortConstraintKeys.TARGET_KEY);
                                       if (altMode) {
                                          exhausted = 0;
                                          continue;
                                       }

                                       portConstraints = item;
                                    }

                                    Iterator targetIterator = this.originalTargets.keySet().iterator();
                                    while (true) {
                                       if (!targetIterator.hasNext()) {
                                          break;
                                       }

                                       ElementId edge = (ElementId)targetIterator.next();
                                       flag = this.hasStrongPortConstraint(edge, (Predicate)portConstraints) ? 1 : 0;
                                       if (!altMode) {
                                          if (flag != 0) {
                                             continue;
                                          }

                                          graph.setTargetPointRel(edge, Point2.ORIGIN);
                                          flag = breakMode;
                                       }

                                       if (altMode) {
                                          break flagCheck;
                                       }

                                       if (flag != 0) {
                                          break cleanup;
                                       }

                                       if (breakMode != 0) {
                                          break;
                                       }
                                    }

                                    break sources;
                                 }
                              }
                           }
                        }

                        // Releases this round's state: the GroupingSupport, the edge map, the
                        // hider and the three maps are dropped, so another restore needs a new
                        // prepare first.
                        grouping.dispose();
                        graph.disposeEdgeMap(changedEdges);
                        this.hider = null;
                        this.originalSources = null;
                        this.originalTargets = null;
                        if (!altMode) {
                           owner = this;
                           owner.groupOffsets = null;
                        }
                     }

                     flag = Config.breakMode ? 1 : 0;
                  }

                  toggle:
                  {
                     if (!altMode) {
                        if (flag == 0) {
                           break toggle;
                        }

                        flag = breakMode;
                     }

                     if (!altMode) {
                        flag = flag != 0 ? 0 : 1;
                     }

                     GroupingSupport.breakMode = flag != 0;
                  }

                  if (Config.altMode) {
                     GroupingSupport.altMode = !altMode;
                  }

                  return;
               }

               hasMore = ((Iterator)entries).hasNext() ? 1 : 0;
               step = 1;
            }
         }
      }
   }

   /**
    * Returns false when no provider is given or when the edge's value is not a PortConstraint,
    * null included; otherwise the constraint's strong flag decides.
    */
   boolean hasStrongPortConstraint(ElementId edge, Predicate portConstraints) {
      boolean altMode = GroupingSupport.altMode;
      Object value = portConstraints;
      if (!altMode) {
         if (value == null) {
            return false;
         }

         value = portConstraints.get(edge);
      }

      boolean strong = value instanceof PortConstraint;
      if (!altMode) {
         if (!strong) {
            return false;
         }

         strong = ((PortConstraint)portConstraints.get(edge)).isStrong();
      }

      return strong;
   }

   // Walks the group hierarchy from the root; groups rejected by the visitor are descended into.
   private void traverseGroups(GroupingSupport grouping, FixedGroupLayoutStage.GroupVisitor visitor) {
      boolean altMode = GroupingSupport.altMode;
      boolean breakMode = GroupingSupport.breakMode;
      // Holds the groups still to be examined; it starts with the group children of the root.
      NodeList3 stack = new NodeList3();
      NodeIterator children = grouping.getChildren(grouping.getRoot()).nodes();
      while (true) {
         boolean result = false;
         int phase;
         if (children.ok()) {
            Document2 child = children.node();
            // Only group nodes are queued, so plain nodes never reach the visitor.
            result = grouping.isGroupNode(child);
            if (!breakMode) {
               if (result) {
                  stack.add(child);
               }

               children.next();
               if (!breakMode) {
                  continue;
               }

               phase = 0;
            } else {
               phase = 1;
            }
         } else {
            phase = 0;
         }

         outer:
         while (true) {
            process:
            {
               NodeList3 pending;
               if (phase != 0) {
                  if (result) {
                     break process;
                  }

                  pending = stack;
               } else {
                  pending = stack;
                  if (!altMode) {
                     // An empty stack ends the walk.
                     result = pending.isEmpty();
                     phase = 1;
                     continue;
                  }
               }

               Document2 group = pending.pop();
               result = visitor.shouldVisit(group);

               visit:
               while (true) {
                  descend:
                  {
                     if (!altMode) {
                        if (!result) {
                           break descend;
                        }

                        // An accepted group is visited, and its subtree is skipped.
                        visitor.visitGroup(group);
                        result = breakMode;
                     }

                     if (!result) {
                        phase = 0;
                        continue outer;
                     }
                  }

                  NodeIterator groupChildren = grouping.getChildren(group).nodes();
                  // The children of a rejected group are walked from last to first, and each group
                  // child is pushed onto the stack.
                  groupChildren.toLast();
                  do {
                     if (!groupChildren.ok()) {
                        phase = 0;
                        continue outer;
                     }

                     Document2 child = groupChildren.node();
                     result = grouping.isGroupNode(child);
                     if (altMode) {
                        continue visit;
                     }

                     if (breakMode) {
                        phase = 1;
                        continue outer;
                     }

                     if (result) {
                        stack.push(child);
                     }

                     groupChildren.prev();
                  } while (!breakMode);

                  break;
               }
            }

            if (!altMode) {
               return;
            }

            phase = 0;
         }
      }
   }

   /**
    * Callbacks for traverseGroups: for each group, shouldVisit decides whether to visit the group
    * or to descend into it.
    */
   private interface GroupVisitor {
      boolean shouldVisit(Document2 group);

      void visitGroup(Document2 group);
   }
}
