/*
 * Dagger factory for PendingReportsRepository: each get resolves all four providers at that moment
 * and passes the results to the repository's injected constructor. The factory keeps no instance,
 * so each call builds a new repository.
 */
package nl.valvivel.hse.repositories;

import dagger.internal.Factory;

import javax.inject.Provider;

import nl.valvivel.hse.api.Api;
import nl.valvivel.hse.room.PendingAttachmentsDao;
import nl.valvivel.hse.room.PendingReportsDao;

public final class PendingReportsRepository_Factory implements Factory<PendingReportsRepository> {
  private final Provider<Api> apiProvider;

  private final Provider<PendingReportsDao> pendingReportsDaoProvider;

  private final Provider<PendingAttachmentsDao> pendingAttachmentsDaoProvider;

  private final Provider<ReportsRepository> reportsRepositoryProvider;

  public PendingReportsRepository_Factory(Provider<Api> apiProvider,
      Provider<PendingReportsDao> pendingReportsDaoProvider,
      Provider<PendingAttachmentsDao> pendingAttachmentsDaoProvider,
      Provider<ReportsRepository> reportsRepositoryProvider) {
    this.apiProvider = apiProvider;
    this.pendingReportsDaoProvider = pendingReportsDaoProvider;
    this.pendingAttachmentsDaoProvider = pendingAttachmentsDaoProvider;
    this.reportsRepositoryProvider = reportsRepositoryProvider;
  }

  @Override
  public PendingReportsRepository get() {
    return provideInstance(apiProvider, pendingReportsDaoProvider, pendingAttachmentsDaoProvider, reportsRepositoryProvider);
  }

  public static PendingReportsRepository provideInstance(Provider<Api> apiProvider,
      Provider<PendingReportsDao> pendingReportsDaoProvider,
      Provider<PendingAttachmentsDao> pendingAttachmentsDaoProvider,
      Provider<ReportsRepository> reportsRepositoryProvider) {
    // Arguments follow the constructor's order (Api, PendingReportsDao, PendingAttachmentsDao,
    // ReportsRepository); a new constructor parameter needs a matching provider here, in create
    // and in the constructor.
    return new PendingReportsRepository(apiProvider.get(), pendingReportsDaoProvider.get(), pendingAttachmentsDaoProvider.get(), reportsRepositoryProvider.get());
  }

  public static PendingReportsRepository_Factory create(Provider<Api> apiProvider,
      Provider<PendingReportsDao> pendingReportsDaoProvider,
      Provider<PendingAttachmentsDao> pendingAttachmentsDaoProvider,
      Provider<ReportsRepository> reportsRepositoryProvider) {
    return new PendingReportsRepository_Factory(apiProvider, pendingReportsDaoProvider, pendingAttachmentsDaoProvider, reportsRepositoryProvider);
  }
}
