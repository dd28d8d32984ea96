/*
 * Declares the HTTP endpoints that SyncHelper calls. Each path is relative to the Retrofit base
 * URL, and each request body is a TO object or a list serialised to JSON. Retrofit builds the
 * implementation from these annotations, and each method returns a Call that sends nothing until
 * it is executed or enqueued.
 */
package com.garrovik.sync.helpers;

import com.garrovik.TO.CustomerAndTransactionTO;
import com.garrovik.TO.CustomerTO;
import com.garrovik.TO.OwnerTO;
import com.garrovik.TO.ResponseTO;
import com.garrovik.TO.TransactionTO;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.POST;

public interface TransactionSyncService {

    @POST( "owner/create.php" )
    Call< OwnerTO > sendPhNoForOTP( @Body OwnerTO ownerTO );

    @POST( "verify_otp.php" )
    Call< ResponseTO > verifyOTP( @Body OwnerTO ownerTO );

    @POST( "customer/create.php" )
    Call< ResponseTO > addNewCustomer( @Body CustomerTO customerTO );

    @POST( "customer/update.php" )
    Call< ResponseTO > updateCustomer( @Body CustomerTO customerTO );

    /**
     * Retrofit's plain DELETE annotation does not allow a body, so the generic HTTP annotation
     * with hasBody set sends the customer inside a DELETE request.
     */
    @HTTP( method = "DELETE", path = "customer/delete.php", hasBody = true )
    Call< Void > deleteCustomer( @Body CustomerTO customerTO );

    /**
     * Takes a list, which is sent as one JSON array in a single request.
     */
    @POST( "customer/add_customer_in_bulk.php" )
    Call< CustomerTO > updateUnSyncCustomers( @Body List<CustomerTO> customerTOList );

    @POST( "dailyentry/create.php" )
    Call< TransactionTO > addNewTransaction( @Body TransactionTO transactionTO );

    @POST( "dailyentry/update.php" )
    Call< TransactionTO > updateTransaction( @Body TransactionTO transactionTO );

    @HTTP( method = "DELETE", path = "dailyentry/delete.php", hasBody = true )
    Call< Void > deleteTransaction( @Body TransactionTO transactionTO );

    @POST( "dailyentry/add_transaction_in_bulk.php" )
    Call< TransactionTO > updateUnSyncTransactions( @Body List<TransactionTO> transactionTOList );

    @POST( "dailyentry/add_transaction_in_bulk_with_message.php" )
    Call< TransactionTO > updateUnSyncTransactionsWithMessage( @Body List<TransactionTO> transactionTOList );

    @POST( "dailyentry/get_all_data.php" )
    Call< List<CustomerAndTransactionTO> > getAllDataFromServer( @Body OwnerTO ownerTO );

    @POST( "owner/send_one_sms.php" )
    Call< TransactionTO  > sendOneSMS(@Body TransactionTO transactionTO );

}
