package com.lordemex.residents;

public interface MvpView {

	int NETWORK_ERROR = 0; //(Ошибка сети)
	int ERROR_UNEXPECTED = 2; //(Непредвиденная Ошибка)
	/**
	 * Values 400 to 500 mirror HTTP status codes.
	 */
	int ERROR_BAD_REQUEST = 400; //(Плохой запрос)	- клиентское приложение сделало некорректный запрос
	int ERROR_UNAUTHORIZED = 401; //(Не авторизовано)	- клиентское приложение не прошло аутентификацию
	int ERROR_FORBIDDEN = 403; //- (Запрещено) - недостаточно привилегий для выполнения запроса
	int ERROR_NOT_FOUND = 404; //(Не найдено)
	int SERVER_ERROR = 500; //- (Внутренняя Ошибка Сервера)

	/**
	 * Views must override these before a presenter calls them, because the defaults throw.
	 */
	default void startLoading() {
		throw new UnsupportedOperationException();
	}

	default void stopLoading() {
		throw new UnsupportedOperationException();
	}
}
