package com.dalbelix.common.redis.trans;

import java.util.List;

/**
 * A transaction template for redis.
 */
public abstract class RedisTransacitonTemplate {

	private RedisTransaction redisTransaction;

	/**
	 * @param redisTransaction
	 */
	public RedisTransacitonTemplate(RedisTransaction redisTransaction) {
		this.redisTransaction = redisTransaction;

	}

	/**
	 * Prepare anything you want
	 * @return true if the transaction may begin
	 */
	protected abstract boolean prepare();

	/**
	 * Do your transaction business logic in this method.The first argument is
	 * your transaction status.
	 * 
	 * @param status
	 */
	protected abstract void doInTrans(RedisTransactionStatus status);

	/**
	 * Execute all the transaction method
	 * 
	 * @param retryable
	 * @param keys
	 * @return
	 */
	public List<Object> execute(Retryable retryable, String... keys) {
		// Init the transaction status, watching the keys
		RedisTransactionStatus ts = redisTransaction.init(keys);
		boolean isReady=false;
		try{
			// Any Throwable from prepare() unwatches the keys, releases the connection and yields
			// null, with no retry.
			isReady=this.prepare();
		}catch(Throwable t){
			this.redisTransaction.destroy(ts);
			return null;
		}
		if(isReady){
			try{
				redisTransaction.begin(ts);
			}catch(RuntimeException e){
				// The watched connection goes back to the pool before the failure leaves.
				redisTransaction.destroy(ts);
				throw e;
			}
		}else{
			redisTransaction.destroy(ts);
			return null;
		}

		List<Object> resultList=null;
		boolean inTrans=true;
		try {
			// Your own logic
			doInTrans(ts);
			inTrans=false;
			// Execute the transaction and release the resource
			resultList=redisTransaction.commit(ts);
		} catch (Throwable t) {
			// A failure in doInTrans reaches the caller, with no retry; a failed commit is seen
			// only as a null result.
			redisTransaction.rollback(ts);
			if(inTrans)
				throw t;
		}
		
		boolean isSuccess=true;
		// A null or empty exec result counts as failure, including a transaction aborted because a
		// watched key changed.
		if(resultList==null || resultList.size()==0){
			isSuccess=false;
		}
		
		if(!isSuccess && retryable!=null){
			//Check the retry policy
			boolean retry=retryable.retry();
			
			if(retry){
				// Each retry re-runs the whole flow with fresh watches and adds one level of
				// recursion. Depth is limited only by when retry() returns false.
				resultList=this.execute(retryable, keys);
			}
		}
		return resultList;
	}

}
