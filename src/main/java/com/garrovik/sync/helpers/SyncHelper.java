/*
 * Sends the owner's customers and transactions to a remote server over HTTP and, once the server
 * accepts them, updates the local database to match. Every caller goes through one shared instance
 * from getInstance and its single Retrofit service proxy. Before sending, each customer and
 * transaction method reads the stored owner from OwnerHelper, returns silently when there is none,
 * and writes the owner's server ID into the outgoing objects. Requests run asynchronously. Local
 * database changes happen only on a successful HTTP response, on a new background thread, and
 * failed calls leave local rows as they were.
 */
package com.garrovik.sync.helpers;

import android.content.Context;

import com.garrovik.TO.CustomerAndTransactionTO;
import com.garrovik.TO.CustomerTO;
import com.garrovik.TO.OwnerTO;
import com.garrovik.TO.ResponseTO;
import com.garrovik.TO.TransactionTO;
import com.garrovik.db.OwnerHelper;
import com.garrovik.db.TransactionHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SyncHelper {

    public enum SyncStatus {
        UNSYNC,
        SYNC
    }

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static SyncHelper instance;

    private final Retrofit retrofit;
    private final TransactionSyncService transactionSyncService;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static SyncHelper getInstance() {
        if( instance == null ) {
            synchronized( SyncHelper.class ) {
                if( instance == null ) {
                    instance = new SyncHelper();
                }
            }
        }
        return instance;
    }

    /**
     * One Retrofit client and service proxy are built here and shared by every call. Gson turns
     * the TO objects into JSON bodies. The server's URL is the system property vasooli.sync.url,
     * the real server's when it is not set.
     */
    private SyncHelper() {
        retrofit = new Retrofit.Builder()
                .baseUrl( System.getProperty( "vasooli.sync.url", "https://sync-server.example/api/" ) )
                .addConverterFactory( GsonConverterFactory.create() )
                .build();
        transactionSyncService = retrofit.create( TransactionSyncService.class );
    }

    /**
     * Posts the owner details without needing a stored owner; neither callback acts on the reply
     * or on an error, so the caller learns nothing of the outcome.
     */
    public void sendPhNoForOTP( OwnerTO ownerTO ) {
        Call< OwnerTO > call = transactionSyncService.sendPhNoForOTP( ownerTO );
        call.enqueue( new Callback< OwnerTO >() {
            @Override
            public void onResponse(Call<OwnerTO> call, Response<OwnerTO> response) {

            }

            @Override
            public void onFailure(Call<OwnerTO> call, Throwable t) {

            }
        } );
    }

    /**
     * Callbacks for verifyOtp: success carries the ID from the response body, and failure covers
     * both a rejected code and a network error.
     */
    public interface OtpResponseListener {
        void onOTPVerificationSuccess(String ownerID );
        void onOTPVerificationFailure();
    }

    public void verifyOtp( OwnerTO ownerTO, OtpResponseListener otpResponseListener ) {
        Call< ResponseTO > call = transactionSyncService.verifyOTP( ownerTO );
        call.enqueue( new Callback< ResponseTO >() {
            @Override
            public void onResponse(Call<ResponseTO> call, Response<ResponseTO> response) {
                // A null listener is allowed; the reply is then dropped.
                if( otpResponseListener == null ) {
                    return;
                }
                // Success needs both a 2xx HTTP code and a body status equal to the string "200";
                // for example, an HTTP 200 whose body status is "400" still calls
                // onOTPVerificationFailure.
                if( response.isSuccessful() && response.body().getStatus().equals( "200" ) ) {
                    otpResponseListener.onOTPVerificationSuccess( response.body().getId() );
                }
                else {
                    otpResponseListener.onOTPVerificationFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseTO> call, Throwable t) {
                if( otpResponseListener != null ) {
                    otpResponseListener.onOTPVerificationFailure();
                }
            }
        } );
    }

    /**
     * Needs a stored owner; without one no request is sent and the customer stays as it is
     * locally. The owner's server ID is written into the caller's customerTO before it is
     * serialised.
     */
    public void addNewCustomer( CustomerTO customerTO, Context context ) {
        if( OwnerHelper.getOwner() == null ) {
            return;
        }
        customerTO.setOwnerID( OwnerHelper.getOwner().getServerID() );
        Call< ResponseTO > call = transactionSyncService.addNewCustomer( customerTO );
        // UpdateCompanyStatus marks the customer synced only after a 2xx reply.
        call.enqueue( new UpdateCompanyStatus( context, customerTO ) );
    }

    /**
     * Same flow as addNewCustomer, posted to the update endpoint.
     */
    public void updateCustomer( CustomerTO customerTO, Context context ) {
        if( OwnerHelper.getOwner() == null ) {
            return;
        }
        customerTO.setOwnerID( OwnerHelper.getOwner().getServerID() );
        Call< ResponseTO > call = transactionSyncService.updateCustomer( customerTO );
        call.enqueue( new UpdateCompanyStatus( context, customerTO ) );
    }

    public void deleteCustomer( CustomerTO customerTO, Context context ) {
        OwnerTO ownerTO = OwnerHelper.getOwner();
        if( ownerTO == null ) {
            return;
        }
        customerTO.setOwnerID( OwnerHelper.getOwner().getServerID() );
        Call< Void > call = transactionSyncService.deleteCustomer( customerTO );
        call.enqueue( new Callback< Void >() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // The local customer is removed only once the server confirms the delete, so a
                // failed or rejected call keeps the local row.
                if( response.isSuccessful() ) {
                    // Database work runs on its own thread, off the thread Retrofit delivers
                    // callbacks on, which on Android is the main thread.
                    new Thread( () -> {
                        TransactionHelper.deleteCompany( customerTO.getCustomerId() );
                    } ).start();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) { }
        } );
    }

    /**
     * Sends the whole list in one request, after every item gets the same owner ID; for example,
     * with owner server ID 42 and three customers, all three go out with ownerID 42. An empty list
     * is still posted.
     */
    public void updateUnSyncCustomers(List<CustomerTO> customerTOList, Context context ) {
        OwnerTO ownerTO = OwnerHelper.getOwner();
        if( ownerTO == null ) {
            return;
        }
        int ownerId = ownerTO.getServerID();
        for( CustomerTO customerTO : customerTOList ) {
            customerTO.setOwnerID( ownerId );
        }

        Call< CustomerTO > call = transactionSyncService.updateUnSyncCustomers( customerTOList );
        call.enqueue( new Callback< CustomerTO >() {
            @Override
            public void onResponse(Call<CustomerTO> call, Response<CustomerTO> response) {
                // The reply body is not read; a 2xx code alone settles every item in the list.
                if( response.isSuccessful() ) {
                    new Thread( () -> {
                        for( CustomerTO customerTO : customerTOList ) {
                            // Customers the local database flags as deleted are removed now that
                            // the server has them; the rest are marked synced.
                            if( TransactionHelper.isCustomerMarkedAsDeleted( customerTO.getCustomerId() ) ) {
                                TransactionHelper.deleteCompany( customerTO.getCustomerId() );
                            }
                            else {
                                TransactionHelper.updateCompanySyncStatus(customerTO.getCustomerId());
                            }
                        }
                    } ).start();

                }
            }
            @Override
            public void onFailure(Call<CustomerTO> call, Throwable t) { }
        } );
    }

    /**
     * Besides the owner ID, the owner's name and phone number are copied into the transaction,
     * whereas updateTransaction sends only the ID.
     */
    public void addNewTransaction( TransactionTO transactionTO, Context context ) {
        OwnerTO ownerTO = OwnerHelper.getOwner();
        if( ownerTO == null ) {
            return;
        }
        transactionTO.setOwnerID( ownerTO.getServerID() );
        transactionTO.setOwnerName( ownerTO.getName() );
        transactionTO.setOwnerPhNo( ownerTO.getPhNo() );
        Call< TransactionTO > call = transactionSyncService.addNewTransaction( transactionTO );
        // UpdateTransactionStatus marks both the transaction and its customer synced on a 2xx
        // reply.
        call.enqueue( new UpdateTransactionStatus( context, transactionTO ) );
    }

    public void updateTransaction( TransactionTO transactionTO, Context context ) {
        OwnerTO ownerTO = OwnerHelper.getOwner();
        if( ownerTO == null ) {
            return;
        }
        transactionTO.setOwnerID( ownerTO.getServerID() );
        Call< TransactionTO > call = transactionSyncService.updateTransaction( transactionTO );
        call.enqueue( new UpdateTransactionStatus( context, transactionTO ) );
    }

    /**
     * Stamps the same owner ID, name and phone as addNewTransaction, then asks the server to
     * delete the transaction.
     */
    public void deleteTransaction( TransactionTO transactionTO, Context context ) {
        OwnerTO ownerTO = OwnerHelper.getOwner();
        if( ownerTO == null ) {
            return;
        }
        transactionTO.setOwnerID( ownerTO.getServerID() );
        transactionTO.setOwnerName( ownerTO.getName() );
        transactionTO.setOwnerPhNo( ownerTO.getPhNo() );
        Call< Void > deleteTransactionCall = transactionSyncService.deleteTransaction( transactionTO );
        deleteTransactionCall.enqueue( new Callback< Void >() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if( response.isSuccessful() ) {
                    new Thread( () -> {
                        // The local transaction is removed only after the server confirms, and its
                        // customer's sync status is updated after that.
                        TransactionHelper.deleteTransaction( transactionTO.getTransactionId() );
                        TransactionHelper.updateCompanySyncStatus( transactionTO.getCustomerId() );
                    } ).start();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) { }
        } );
    }

    /**
     * Same flow as updateUnSyncCustomers, for transactions: one bulk request, then for each item
     * either a local delete or a sync-status update.
     */
    public void updateUnSyncTransactions( List<TransactionTO> transactionTOList, Context context ) {
        OwnerTO ownerTO = OwnerHelper.getOwner();
        if( ownerTO == null ) {
            return;
        }
        int ownerId = ownerTO.getServerID();
        for( TransactionTO transactionTO : transactionTOList ) {
            transactionTO.setOwnerID( ownerId );
        }
        Call< TransactionTO > call = transactionSyncService.updateUnSyncTransactions( transactionTOList );
        call.enqueue( new Callback< TransactionTO >() {
            @Override
            public void onResponse(Call<TransactionTO> call, Response<TransactionTO> response) {
                // Only a 2xx code is checked; on any other reply or a failure, every transaction
                // in the list keeps its local state.
                if( response.isSuccessful() ) {
                    new Thread( () -> {
                        for( TransactionTO transactionTO : transactionTOList ) {
                            if( TransactionHelper.isTransactionMarkedAsDeleted( transactionTO.getTransactionId() ) ) {
                                TransactionHelper.deleteTransaction( transactionTO.getTransactionId() );
                            }
                            else {
                                TransactionHelper.updateTransactionSyncStatus(transactionTO.getTransactionId());
                            }
                        }
                    } ).start();
                }
            }

            @Override
            public void onFailure(Call<TransactionTO> call, Throwable t) { }
        } );
    }

    /**
     * Identical to updateUnSyncTransactions except for the endpoint; handling after a 2xx reply is
     * the same.
     */
    public void updateUnSyncTransactionsWithMessage(List<TransactionTO> transactionTOList, Context context ) {
        OwnerTO ownerTO = OwnerHelper.getOwner();
        if( ownerTO == null ) {
            return;
        }
        int ownerId =  OwnerHelper.getOwner().getServerID();
        for( TransactionTO transactionTO : transactionTOList ) {
            transactionTO.setOwnerID( ownerId );
        }
        Call< TransactionTO > call = transactionSyncService.updateUnSyncTransactionsWithMessage( transactionTOList );
        call.enqueue( new Callback< TransactionTO >() {
            @Override
            public void onResponse(Call<TransactionTO> call, Response<TransactionTO> response) {
                if( response.isSuccessful() ) {
                    new Thread( () -> {
                        for( TransactionTO transactionTO : transactionTOList ) {
                            if( TransactionHelper.isTransactionMarkedAsDeleted( transactionTO.getTransactionId() ) ) {
                                TransactionHelper.deleteTransaction( transactionTO.getTransactionId() );
                            }
                            else {
                                TransactionHelper.updateTransactionSyncStatus(transactionTO.getTransactionId());
                            }
                        }
                    } ).start();
                }
            }

            @Override
            public void onFailure(Call<TransactionTO> call, Throwable t) { }
        } );
    }

    /**
     * Callbacks for getAllDataFromServer: success hands over the server's list of customers with
     * their transactions.
     */
    public interface BulkServerDataResponseListener {
        void onGetBulkDataSuccess(List<CustomerAndTransactionTO> customerAndTransactions );
        void onGetBulkDataFailure();
    }

    /**
     * Needs no stored owner, because the caller supplies the OwnerTO sent in the body, and it does
     * not touch the local database itself.
     */
    public void getAllDataFromServer( OwnerTO ownerTO, BulkServerDataResponseListener bulkServerDataResponseListener ) {
        Call< List<CustomerAndTransactionTO> > call = transactionSyncService.getAllDataFromServer( ownerTO );
        call.enqueue( new Callback<List<CustomerAndTransactionTO>>() {
            @Override
            public void onResponse(Call<List<CustomerAndTransactionTO>> call,
                                   Response<List<CustomerAndTransactionTO>> response) {
                // A null listener is allowed; the reply is then dropped.
                if( bulkServerDataResponseListener == null ) {
                    return;
                }
                if( response.isSuccessful() ) {
                    // The list is passed on exactly as Gson parsed it from the body.
                    bulkServerDataResponseListener.onGetBulkDataSuccess( response.body() );
                }
                else {
                    bulkServerDataResponseListener.onGetBulkDataFailure();
                }
            }

            @Override
            public void onFailure( Call<List<CustomerAndTransactionTO>> call, Throwable t) {
                if( bulkServerDataResponseListener != null ) {
                    bulkServerDataResponseListener.onGetBulkDataFailure();
                }
            }
        } );
    }

    /**
     * Copies the owner ID, name and phone into the transaction and posts it; the reply is not
     * acted on and nothing local changes.
     */
    public void sendOneSMS(TransactionTO transactionTO) {
        OwnerTO ownerTO = OwnerHelper.getOwner();
        if( ownerTO == null ) {
            return;
        }
        transactionTO.setOwnerID( ownerTO.getServerID() );
        transactionTO.setOwnerName( ownerTO.getName() );
        transactionTO.setOwnerPhNo( ownerTO.getPhNo() );
        Call< TransactionTO > call = transactionSyncService.sendOneSMS( transactionTO );
        call.enqueue( new Callback< TransactionTO >() {
            @Override
            public void onResponse(Call<TransactionTO> call, Response<TransactionTO> response) { }
            @Override
            public void onFailure(Call<TransactionTO> call, Throwable t) { }
        });
    }

    /**
     * Shared callback for adding and updating a transaction; a non-2xx reply or a failure leaves
     * both local sync statuses unchanged.
     */
    private class UpdateTransactionStatus implements Callback< TransactionTO > {

        private Context context;
        private TransactionTO transactionTO;

        private UpdateTransactionStatus( Context context, TransactionTO transactionTO) {
            this.context = context;
            this.transactionTO = transactionTO;
        }

        @Override
        public void onResponse(Call<TransactionTO> call, Response<TransactionTO> response) {
            if( response.isSuccessful() ) {
                new Thread( () -> {
                    TransactionHelper.updateTransactionSyncStatus( transactionTO.getTransactionId() );
                    TransactionHelper.updateCompanySyncStatus( transactionTO.getCustomerId() );
                } ).start();
            }
        }

        @Override
        public void onFailure(Call<TransactionTO> call, Throwable t) { }
    }

    /**
     * Shared callback for adding and updating a customer: a 2xx reply marks the customer synced on
     * a new thread, and anything else leaves it unchanged.
     */
    private class UpdateCompanyStatus implements Callback< ResponseTO > {

        private Context context;
        private CustomerTO customerTO;

        private UpdateCompanyStatus( Context context, CustomerTO customerTO ) {
            this.context = context;
            this.customerTO = customerTO;
        }

        @Override
        public void onResponse(Call<ResponseTO> call, Response<ResponseTO> response) {
            if( response.isSuccessful() ) {
                new Thread( () -> {
                    TransactionHelper.updateCompanySyncStatus( customerTO.getCustomerId() );
                } ).start();
            }
        }

        @Override
        public void onFailure(Call<ResponseTO> call, Throwable t) { }
    }
}
