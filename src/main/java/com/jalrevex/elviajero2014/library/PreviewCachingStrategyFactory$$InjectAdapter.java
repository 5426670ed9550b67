package com.jalrevex.elviajero2014.library;

import com.jalrevex.elviajero2014.library.preview.FolioPreviewProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.MembersInjector} for {@code PreviewCachingStrategyFactory}.
 *
 * @see PreviewCachingStrategyFactory
 */
public final class PreviewCachingStrategyFactory$$InjectAdapter extends Binding<PreviewCachingStrategyFactory>
    implements MembersInjector<PreviewCachingStrategyFactory>, Provider<PreviewCachingStrategyFactory> {

  private Binding<FolioPreviewProvider> _folioPreviewProvider;

  public PreviewCachingStrategyFactory$$InjectAdapter() {
    // Uses the provides key, the members key, singleton set to true, and the class that is the
    // target of injection.
    super("com.jalrevex.elviajero2014.library.PreviewCachingStrategyFactory", "members/com.jalrevex.elviajero2014.library.PreviewCachingStrategyFactory", true, PreviewCachingStrategyFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // This is resolved once, at link time. Rename or move FolioPreviewProvider and this string key
    // has to change with it.
    _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("com.jalrevex.elviajero2014.library.preview.FolioPreviewProvider", PreviewCachingStrategyFactory.class);
  }

  /**
   * Used internally to obtain dependencies for an instance of this class.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The provider enters only as a member dependency, because the constructor takes no arguments.
    injectMembersBindings.add(_folioPreviewProvider);
  }

  /**
   * Returns a fully-injected instance of this class.
   */
  @Override public PreviewCachingStrategyFactory get() {
    // The instance comes from the no-arg constructor, so _folioPreviewProvider stays null until
    // injectMembers runs.
    PreviewCachingStrategyFactory result = new PreviewCachingStrategyFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override public void injectMembers(PreviewCachingStrategyFactory object) {
      object._folioPreviewProvider = _folioPreviewProvider.get();
  }

}
