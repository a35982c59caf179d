/*
 * Supplies the PendingAttachmentsDao binding to Dagger: get() pulls the HSEDatabase from its
 * provider on each call and hands it to AppModule.providePendingAttachmentsDao. The factory keeps
 * no DAO of its own, so every get() asks the module again; any sharing of the database comes from
 * the provider it is given.
 */
package nl.valvivel.hse.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.valvivel.hse.room.HSEDatabase;
import nl.valvivel.hse.room.PendingAttachmentsDao;

public final class AppModule_ProvidePendingAttachmentsDaoFactory implements Factory<PendingAttachmentsDao> {
  private final AppModule module;

  private final Provider<HSEDatabase> databaseProvider;

  public AppModule_ProvidePendingAttachmentsDaoFactory(AppModule module,
      Provider<HSEDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public PendingAttachmentsDao get() {
    return provideInstance(module, databaseProvider);
  }

  public static PendingAttachmentsDao provideInstance(AppModule module,
      Provider<HSEDatabase> databaseProvider) {
    return proxyProvidePendingAttachmentsDao(module, databaseProvider.get());
  }

  public static AppModule_ProvidePendingAttachmentsDaoFactory create(AppModule module,
      Provider<HSEDatabase> databaseProvider) {
    return new AppModule_ProvidePendingAttachmentsDaoFactory(module, databaseProvider);
  }

  /**
   * Static so a caller that already holds a database can skip the provider; a null from the module
   * method raises NullPointerException with the message below instead of being returned.
   */
  public static PendingAttachmentsDao proxyProvidePendingAttachmentsDao(AppModule instance,
      HSEDatabase database) {
    return Preconditions.checkNotNull(instance.providePendingAttachmentsDao(database), "Cannot return null from a non-@Nullable @Provides method");
  }
}
